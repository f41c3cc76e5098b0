/*
 * Stores the show-avatars switch under preferences_show_avatars in default shared preferences with
 * a synchronous commit, and mirrors it in SessionManager.showAvatars so code reading that flag
 * sees the change at once.
 */
package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class LoginShowAvatarsToggleListener implements CompoundButton.OnCheckedChangeListener {
    final LoginScreen screen;

    LoginShowAvatarsToggleListener(LoginScreen screen) {
        this.screen = screen;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(buttonView.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("preferences_show_avatars", isChecked);
        editor.commit();
        SessionManager.showAvatars = isChecked;
    }
}
