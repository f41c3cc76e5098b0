/*
 * Shows dialog 6 with the entry owner's name, revision and permission level as string arguments.
 * It then sends a packet of type 5509 that carries the owner's name.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class FriendInfoClickListener implements View.OnClickListener {

    final LobbyScreen lobby;
    final RoomManager.Room playerInfo;

    FriendInfoClickListener(LobbyScreen lobby1, RoomManager.Room playerInfo1) {
        lobby = lobby1;
        playerInfo = playerInfo1;
    }

    @Override
    public void onClick(View v) {
        Audio.playVariation(R.raw.click);
        String name = playerInfo.getOwnerName();
        // Concatenating with an empty string turns each number into text so all three can go in
        // with putString; for example, revision 7 becomes "7".
        String revision = "" + playerInfo.getRevision();
        String permissions = "" + SessionManager.getPermissions(playerInfo.getOwnerId());
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("revision", revision);
        args.putString("permissions", permissions);
        // The dialog is requested before the packet goes out.
        lobby.showDialogWithArgs(6, args);
        GenericMessage friendHistoryMessage = new GenericMessage((short) 5509);
        friendHistoryMessage.putString(playerInfo.getOwnerName());
        PolarisNet.sendPacket(friendHistoryMessage);
    }
}
