/*
 * Saves the advanced color chooser checkbox to the default shared preferences each time it
 * changes.
 */
package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class AdvancedColorChooserCheckListener implements CompoundButton.OnCheckedChangeListener {

    final LobbyScreen lobby;

    AdvancedColorChooserCheckListener(LobbyScreen lobby1) {
        lobby = lobby1;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(buttonView.getContext()).edit();
        preferences.putBoolean("preferences_advanced_colorchooser", isChecked);
        // commit writes synchronously, so the value is stored before this handler returns.
        preferences.commit();
    }
}
