/*
 * Saves the show-avatars checkbox to the default shared preferences and copies it into the static
 * SessionManager.showAvatars flag.
 */
package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class AvatarsToggleListener implements CompoundButton.OnCheckedChangeListener {
	final LobbyScreen screen;
	
	AvatarsToggleListener(final LobbyScreen screen)
	{
		this.screen = screen;
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(buttonView.getContext()).edit();
		editor.putBoolean("preferences_show_avatars", isChecked);
		editor.commit();
		// The in-memory flag is set as well, so code that reads SessionManager sees the change
		// without reading preferences again.
		SessionManager.showAvatars = isChecked;
	}
}
