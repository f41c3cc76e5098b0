/*
 * On confirm, dismisses the lobby's avatar loader dialog, removes dialog 15 so it is built again
 * next time, and sends a packet of type 5904 that carries the id of the room entry.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class DialogConfirmClickListener implements View.OnClickListener {

    final LobbyScreen lobby;
    /**
     * Fixed when the listener is created, so each listener always sends the id of the one entry it
     * was built for.
     */
    final RoomManager.Room playerInfo;

    DialogConfirmClickListener(LobbyScreen lobby1, RoomManager.Room playerInfo1) {
        lobby = lobby1;
        playerInfo = playerInfo1;
    }

    @Override
    public void onClick(View v) {
        lobby.avatarLoader.dismiss();
        lobby.removeDialog(15);
        GenericMessage changeAvatarMessage = new GenericMessage((short) 5904);
        changeAvatarMessage.putInt(playerInfo.id);
        PolarisNet.sendPacket(changeAvatarMessage);
    }
}
