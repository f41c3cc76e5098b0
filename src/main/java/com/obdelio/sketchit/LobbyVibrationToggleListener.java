/*
 * Stores the vibration switch under preferences_vibration in default shared preferences with a
 * synchronous commit; no in-memory flag is updated, so readers must consult the preference.
 */
package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class LobbyVibrationToggleListener implements CompoundButton.OnCheckedChangeListener {
    final LobbyScreen screen;

    LobbyVibrationToggleListener(LobbyScreen screen) {
        this.screen = screen;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(buttonView.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("preferences_vibration", isChecked);
        editor.commit();
    }
}
