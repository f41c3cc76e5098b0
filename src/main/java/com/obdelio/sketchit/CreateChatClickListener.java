/*
 * Gathers the create-room form from createRoomView, adds the permissions value that
 * CreateChatPermissionsListener saved in preferences, and sends everything as one GenericMessage
 * of type 5890 through PolarisNet.
 */
package com.obdelio.sketchit;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class CreateChatClickListener implements View.OnClickListener {

    final LobbyScreen lobby;

    CreateChatClickListener(LobbyScreen lobbyScreen) {
        lobby = lobbyScreen;
    }

    @Override
    public void onClick(View view) {
        String roomName = ((EditText) lobby.createRoomView.findViewById(R.id.name)).getText().toString();
        String motd = ((EditText) lobby.createRoomView.findViewById(R.id.motd)).getText().toString();
        String password = ((EditText) lobby.createRoomView.findViewById(R.id.password)).getText().toString();
        // Defaults to 0 when the permissions box was never checked; checking it stores 2.
        int permissions = PreferenceManager.getDefaultSharedPreferences(lobby.getBaseContext()).getInt("createchat_permissions", 0);
        boolean flag = ((CheckBox) lobby.createRoomView.findViewById(R.id.imageupload)).isChecked();

        // Fields go in as name, motd, permissions, password, then the image flag. The flag is read
        // straight from the checkbox rather than from the createchat_imageupload preference.
        GenericMessage message = new GenericMessage((short) 5890, GenericMessage.MAX_MESSAGE_LENGTH);
        message.putString(roomName);
        message.putString(motd);
        message.putInt(permissions);
        message.putString(password);
        message.putBoolean(flag);
        // Once the packet is sent, the create button is disabled, so further taps cannot send a
        // second request.
        PolarisNet.sendPacket(message);

        ((Button) lobby.createRoomView.findViewById(R.id.createbutton)).setEnabled(false);
    }

}
