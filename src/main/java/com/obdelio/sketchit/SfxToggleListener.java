/*
 * Saves the sound-effects switch to default shared preferences under preferences_sfx, then turns
 * engine sound on or off and refreshes its volume control.
 */
package com.obdelio.sketchit;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import com.obdelio.engine.polaris2d.Audio;

class SfxToggleListener implements CompoundButton.OnCheckedChangeListener {
	final GameScreen screen;
	SfxToggleListener(GameScreen screen) { this.screen = screen; }

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(buttonView.getContext()).edit();
		edit.putBoolean("preferences_sfx", isChecked);
		// commit writes synchronously, so the value is stored before the Audio calls run.
		edit.commit();
		
		if(isChecked){
			Audio.enableSound();
		} else {
			Audio.disableSound();
		}
		
		// The button's context must be an Activity, or this cast throws ClassCastException.
		Audio.updateVolumeControl((Activity)buttonView.getContext());
	}
}
