/*
 * Runs when the private option for a new chat room is checked: it stores 0 under
 * createchat_permissions and disables the room password field. Unchecking does nothing here;
 * LobbyChatPublicToggle writes 1 when its own option is checked.
 */
package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.EditText;

class LobbyChatPrivateToggle implements CompoundButton.OnCheckedChangeListener { 

    final LobbyScreen screen;

    LobbyChatPrivateToggle(LobbyScreen screen) { 
        this.screen = screen;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(screen.getBaseContext());
            SharedPreferences.Editor preferenceEditor = preferences.edit();
            preferenceEditor.putInt("createchat_permissions", 0);
            // commit() writes synchronously, so the value is saved before the method returns.
            preferenceEditor.commit();
        }
        // screen.createRoomView must already be inflated, because the password field is looked up
        // inside it.
        if (isChecked) ((EditText) screen.createRoomView.findViewById(R.id.password)).setEnabled(false);
    }
}
