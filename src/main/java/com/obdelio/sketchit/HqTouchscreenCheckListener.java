/*
 * Saves the hq touchscreen checkbox to the default shared preferences and copies it into
 * SessionManager.hqTouchscreen, so the new value takes effect immediately without reading
 * preferences again.
 */
package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class HqTouchscreenCheckListener implements CompoundButton.OnCheckedChangeListener {

    final LobbyScreen lobby;

    HqTouchscreenCheckListener(LobbyScreen lobby1) {
        lobby = lobby1;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(buttonView.getContext()).edit();
        preferences.putBoolean("preferences_hq_touchscreen", isChecked);
        // The write finishes synchronously before the static copy is updated.
        preferences.commit();
        SessionManager.hqTouchscreen = isChecked;
    }
}
