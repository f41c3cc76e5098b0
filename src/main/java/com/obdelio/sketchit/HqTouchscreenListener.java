package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class HqTouchscreenListener implements CompoundButton.OnCheckedChangeListener {
    final GameScreen screen;

    HqTouchscreenListener(final GameScreen game) {
        screen = game;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Get an editor for the user's preferences.
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(buttonView
                .getContext()).edit();

        // Save whether or not the user wants high quality touchscreen.
        prefs.putBoolean("preferences_hq_touchscreen", isChecked);
        // commit writes synchronously. The static field is what running code reads.
        prefs.commit();
        // Takes effect at once, without rereading the stored preference.
        SessionManager.hqTouchscreen = isChecked;
    }
}
