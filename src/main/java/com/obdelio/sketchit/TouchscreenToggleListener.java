/*
 * Saves the hq touchscreen checkbox in preferences_hq_touchscreen and copies it into
 * SessionManager.hqTouchscreen, so running code sees the change without reading preferences again.
 */
package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class TouchscreenToggleListener implements CompoundButton.OnCheckedChangeListener
{
	final LoginScreen screen;
	
	TouchscreenToggleListener(final LoginScreen screen)
	{
		this.screen = screen;
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(buttonView.getContext()).edit();
		editor.putBoolean("preferences_hq_touchscreen", isChecked);
		// commit writes synchronously and blocks the UI thread until the preference is saved.
		editor.commit();
		SessionManager.hqTouchscreen = isChecked;
		
	}
}
