/*
 * Stores the small-fonts switch under preferences_small_fonts in default shared preferences with a
 * synchronous commit, and mirrors it in SessionManager.smallFonts so code reading that flag sees
 * the change at once.
 */
package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class LoginSmallFontsToggleListener implements CompoundButton.OnCheckedChangeListener {
    final LoginScreen screen;

    LoginSmallFontsToggleListener(LoginScreen screen) {
        this.screen = screen;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(buttonView.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("preferences_small_fonts", isChecked);
        editor.commit();
        SessionManager.smallFonts = isChecked;
    }
}
