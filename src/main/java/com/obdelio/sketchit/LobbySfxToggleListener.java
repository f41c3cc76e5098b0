/*
 * Saves the sound-effects switch to default shared preferences under preferences_sfx, turns Audio
 * sound on or off to match, and refreshes the activity's volume control.
 */
package com.obdelio.sketchit;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import com.obdelio.engine.polaris2d.Audio;

class LobbySfxToggleListener implements CompoundButton.OnCheckedChangeListener {
    final LobbyScreen screen;

    LobbySfxToggleListener(LobbyScreen screen) {
        this.screen = screen;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(buttonView.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("preferences_sfx", isChecked);
        // commit writes synchronously, so the setting is stored before the audio changes.
        editor.commit();
        if (isChecked)
            Audio.enableSound();
        else
            Audio.disableSound();
        // The button's context must be an Activity for this cast.
        Audio.updateVolumeControl((Activity)buttonView.getContext());
    }
}
