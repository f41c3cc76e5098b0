/*
 * Stores a compound button's checked state under "preferences_system_messages" in the app's
 * default shared preferences each time it changes. Unlike the small-fonts listener, it updates no
 * in-memory flag.
 */
package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class SystemMessagesCheckListener implements CompoundButton.OnCheckedChangeListener {
    final GameScreen gameScreen;

    SystemMessagesCheckListener(GameScreen gameScreen) {
        this.gameScreen = gameScreen;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(buttonView.getContext());
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("preferences_system_messages", isChecked);
        // commit() writes synchronously, so the value is stored before the callback returns.
        prefsEditor.commit();
    }
}
