/*
 * Records the game permissions choice. Checking the box stores 2 under creategame_permissions,
 * which CreateGameClickListener sends, and disables the game's password field.
 */
package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.EditText;

class CreateGamePermissionsListener implements CompoundButton.OnCheckedChangeListener {

    final LobbyScreen lobby;

    CreateGamePermissionsListener(LobbyScreen lobbyScreen) {
        lobby = lobbyScreen;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(lobby.getBaseContext()).edit();
            editor.putInt("creategame_permissions", 2);
            // commit() writes synchronously, so CreateGameClickListener sees the value on its next
            // tap.
            editor.commit();
        }
        if (isChecked) {
            ((EditText) lobby.createPlayerView.findViewById(R.id.password)).setEnabled(false);
        }
    }

}
