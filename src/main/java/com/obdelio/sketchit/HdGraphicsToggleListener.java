/*
 * Saves the HD graphics checkbox to preferences_hd_graphics and copies it into
 * SessionManager.hdGraphics. LoginHdGraphicsListener writes the same key and flag from the login
 * screen.
 */
package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class HdGraphicsToggleListener implements CompoundButton.OnCheckedChangeListener {
	final LobbyScreen screen;
	
	HdGraphicsToggleListener(final LobbyScreen screen)
	{
		this.screen = screen;
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(buttonView.getContext()).edit();
		editor.putBoolean("preferences_hd_graphics", isChecked);
		editor.commit();
		SessionManager.hdGraphics = isChecked;
		
	}
}
