/*
 * Stores the legacy-layout checkbox in preferences_legacy_layout, copies it into
 * SessionManager.legacyLayout, and shows a long toast with the preferencesLegacyLayoutHint string.
 */
package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.Toast;

class LegacyLayoutToggleListener implements CompoundButton.OnCheckedChangeListener {
	final LobbyScreen screen;
	
	LegacyLayoutToggleListener(final LobbyScreen screen)
	{
		this.screen = screen;
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(buttonView.getContext()).edit();
		editor.putBoolean("preferences_legacy_layout", isChecked);
		editor.commit();
		SessionManager.legacyLayout = isChecked;
		
		// The hint appears on every toggle, whether the box was checked or unchecked.
		Toast.makeText(screen, screen.getText(R.string.preferencesLegacyLayoutHint), Toast.LENGTH_LONG).show();
	}
	
}
