/*
 * Runs when the private option for a new game is checked: it stores 0 under creategame_permissions
 * and disables the game password field. Unchecking does nothing; LobbyGamePublicToggle writes 1
 * when its own option is checked.
 */
package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.EditText;

class LobbyGamePrivateToggle implements CompoundButton.OnCheckedChangeListener { 

    final LobbyScreen screen;

    LobbyGamePrivateToggle(LobbyScreen screen) { 
        this.screen = screen;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(screen.getBaseContext());
            SharedPreferences.Editor preferenceEditor = preferences.edit();
            preferenceEditor.putInt("creategame_permissions", 0);
            // commit() writes synchronously, so the value is saved before the method returns.
            preferenceEditor.commit();
        }
        // The field comes from screen.createPlayerView, which must already be inflated.
        if (isChecked) ((EditText) screen.createPlayerView.findViewById(R.id.password)).setEnabled(false);
    }
}
