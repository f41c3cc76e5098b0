package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class ShowAvatarsListener implements CompoundButton.OnCheckedChangeListener {
    final GameScreen screen;

    ShowAvatarsListener(final GameScreen game) {
        screen = game;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Get an editor for the user's preferences.
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(buttonView
                .getContext()).edit();

        // Save whether or not the user wants to see other players' avatars.
        prefs.putBoolean("preferences_show_avatars", isChecked);
        // commit writes synchronously. The static SessionManager field is what running code reads, so
        // both have to be updated.
        prefs.commit();
        // Takes effect at once, without reloading the stored preference.
        SessionManager.showAvatars = isChecked;

    }
}
