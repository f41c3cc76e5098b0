/*
 * Saves the checkbox state as the boolean preference preferences_advanced_colorchooser in the
 * default shared preferences each time the user toggles it.
 */
package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class AdvancedColorChooserToggleListener implements CompoundButton.OnCheckedChangeListener {
	final LoginScreen screen;
	
	AdvancedColorChooserToggleListener(final LoginScreen screen)
	{
		this.screen = screen;
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(buttonView.getContext()).edit();
		editor.putBoolean("preferences_advanced_colorchooser", isChecked);
		// commit writes synchronously, so the value is stored before the handler returns.
		editor.commit();
	}
}
