/*
 * Confirms a username typed into the lobby's choose-moderator dialog. It sends two network
 * messages tied to a room id, then drops the screen's reference to the dialog and removes it.
 */
package com.obdelio.sketchit;

import android.view.View;
import android.widget.EditText;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class ConfirmUsernameClickListener implements android.view.View.OnClickListener {
    final LobbyScreen lobbyScreen;
    final RoomManager.Room playerRequest;

    ConfirmUsernameClickListener(LobbyScreen lobbyScreen, RoomManager.Room playerRequest) {
        this.lobbyScreen = lobbyScreen;
        this.playerRequest = playerRequest;
    }

    @Override
    public void onClick(View v) {
        // Names shorter than three characters are ignored silently: no sound plays, no message is
        // sent and the dialog stays open.
        if (((EditText) lobbyScreen.chooseModeratorView.findViewById(R.id.username)).getText().length() < 3)
            return;
        Audio.playVariation(R.raw.click);
        // Message 5926 carries the room id followed by the typed name. Message 5924 below carries
        // only the room id, and the two are sent in that order.
        GenericMessage message = new GenericMessage((short) 5926);
        message.putInt(playerRequest.id);
        message.putString(((EditText) lobbyScreen.chooseModeratorView.findViewById(R.id.username)).getText().toString());
        PolarisNet.sendPacket(message);

        GenericMessage message2 = new GenericMessage((short) 5924);
        message2.putInt(playerRequest.id);
        PolarisNet.sendPacket(message2);


        // The field is cleared before dialog 28 is removed, so the screen holds no reference to
        // the dismissed dialog.
        lobbyScreen.chooseModeratorDialog = null;
        lobbyScreen.removeDialog(28);
    }

}
