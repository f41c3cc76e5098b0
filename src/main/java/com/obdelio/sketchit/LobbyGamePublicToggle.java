/*
 * Runs when the public option for a new game is checked: it stores 1 under creategame_permissions
 * and enables the game password field. Unchecking leaves the stored value and the field unchanged.
 */
package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.EditText;

class LobbyGamePublicToggle implements CompoundButton.OnCheckedChangeListener { 

    final LobbyScreen screen;

    LobbyGamePublicToggle(LobbyScreen screen) { 
        this.screen = screen;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(screen.getBaseContext());
            SharedPreferences.Editor preferenceEditor = preferences.edit();
            preferenceEditor.putInt("creategame_permissions", 1);
            // commit() blocks until the preference is written, unlike apply().
            preferenceEditor.commit();
        }
        // The field is looked up in screen.createPlayerView, which must already be inflated.
        if (isChecked) ((EditText) screen.createPlayerView.findViewById(R.id.password)).setEnabled(true);
    }
}
