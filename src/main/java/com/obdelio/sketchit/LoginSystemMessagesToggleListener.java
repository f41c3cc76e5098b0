/*
 * Stores the system-messages switch under preferences_system_messages in default shared
 * preferences with a synchronous commit; no in-memory flag is updated, so readers must consult the
 * preference.
 */
package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class LoginSystemMessagesToggleListener implements CompoundButton.OnCheckedChangeListener {
    final LoginScreen screen;

    LoginSystemMessagesToggleListener(LoginScreen screen) {
        this.screen = screen;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(buttonView.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("preferences_system_messages", isChecked);
        editor.commit();
    }
}
