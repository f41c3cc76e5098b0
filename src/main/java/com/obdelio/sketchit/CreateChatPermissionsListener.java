/*
 * Records the chat-room permissions choice. Checking the box stores 2 under
 * createchat_permissions, which CreateChatClickListener sends, and disables the room's password
 * field.
 */
package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.EditText;

class CreateChatPermissionsListener implements CompoundButton.OnCheckedChangeListener {

    final LobbyScreen lobby;

    CreateChatPermissionsListener(LobbyScreen lobbyScreen) {
        lobby = lobbyScreen;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(lobby.getBaseContext()).edit();
            editor.putInt("createchat_permissions", 2);
            // commit() writes synchronously, so the value is already stored when the create button
            // is next tapped.
            editor.commit();
        }
        if (isChecked) {
            ((EditText) lobby.createRoomView.findViewById(R.id.password)).setEnabled(false);
        }
    }

}
