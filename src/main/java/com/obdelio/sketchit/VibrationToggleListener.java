/*
 * Saves the vibration switch to default shared preferences under preferences_vibration; it only
 * stores the value and changes no vibration state itself.
 */
package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class VibrationToggleListener implements CompoundButton.OnCheckedChangeListener {
	final GameScreen screen;
	VibrationToggleListener(GameScreen screen) { this.screen = screen; }

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(buttonView.getContext()).edit();
		edit.putBoolean("preferences_vibration", isChecked);
		// commit writes synchronously and returns once the value is stored.
		edit.commit();
	}
}
