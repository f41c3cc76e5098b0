/*
 * Login-screen handler for the HD graphics checkbox. It writes preferences_hd_graphics and
 * SessionManager.hdGraphics exactly as HdGraphicsToggleListener does, so both screens change one
 * shared setting.
 */
package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class LoginHdGraphicsListener implements CompoundButton.OnCheckedChangeListener {
	final LoginScreen screen;
	
	LoginHdGraphicsListener(final LoginScreen screen)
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
