/*
 * Maps the theme radio choice to an int, 1 for the dark button and 0 for any other. It saves the
 * value to the default shared preferences and copies it into SessionManager.theme.
 */
package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RadioGroup;

class ThemeRadioListener implements RadioGroup.OnCheckedChangeListener {

    final LobbyScreen lobby;

    ThemeRadioListener(LobbyScreen lobby1) {
        lobby = lobby1;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int theme = checkedId == R.id.theme_dark ? 1 : 0;
        // The lobby serves as the Context for reaching the default preferences.
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(lobby).edit();
        preferences.putInt("preferences_theme", theme);
        preferences.commit();
        SessionManager.theme = theme;
    }
}
