/*
 * Runs when the public option for a new chat room is checked: it stores 1 under
 * createchat_permissions and enables the room password field. Unchecking leaves both the stored
 * value and the field unchanged.
 */
package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.EditText;

class LobbyChatPublicToggle implements CompoundButton.OnCheckedChangeListener { 

    final LobbyScreen screen;

    LobbyChatPublicToggle(LobbyScreen screen) { 
        this.screen = screen ;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(screen.getBaseContext());
            SharedPreferences.Editor preferenceEditor = preferences.edit();
            preferenceEditor.putInt("createchat_permissions", 1);
            // commit() blocks until the preference is written, unlike apply().
            preferenceEditor.commit();
        }
        // The field is looked up in screen.createRoomView, which must already be inflated.
        if (isChecked) ((EditText) screen.createRoomView.findViewById(R.id.password)).setEnabled(true);
    }
}
