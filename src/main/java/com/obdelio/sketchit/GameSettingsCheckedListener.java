/*
 * Saves a toggle's checked state as the boolean preference preferences_advanced_colorchooser in
 * the default shared preferences, replacing the previous value on each change.
 */
package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class GameSettingsCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final GameScreen screen;

    GameSettingsCheckedListener(GameScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(buttonView.getContext()).edit();
        editor.putBoolean("preferences_advanced_colorchooser", isChecked);
        // commit writes synchronously, so the new value is on disk before the callback returns.
        editor.commit();
    }
}
