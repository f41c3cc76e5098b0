/*
 * Runs on every checked-state change of a compound button and stores the new value under
 * "preferences_small_fonts" in the app's default shared preferences.
 */
package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

/**
 * Saves the small-fonts choice and mirrors it into SessionManager.smallFonts for immediate use.
 */
class SmallFontsCheckListener implements CompoundButton.OnCheckedChangeListener {
    final GameScreen gameScreen;

    SmallFontsCheckListener(GameScreen gameScreen) {
        this.gameScreen = gameScreen;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(buttonView.getContext());
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("preferences_small_fonts", isChecked);
        // commit() writes synchronously and returns only after storing, so the preference is saved
        // before the static flag is updated.
        prefsEditor.commit();
        SessionManager.smallFonts = isChecked;
    }
}
