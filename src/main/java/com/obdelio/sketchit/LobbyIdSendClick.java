/*
 * On click, opens dialog 29 with an empty name, then sends message 5511 whose only payload is the
 * id fixed at construction.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;

import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class LobbyIdSendClick extends java.lang.Object implements View.OnClickListener {
    
    final LobbyScreen lobby;
    final int id;

    LobbyIdSendClick (LobbyScreen lobby, int id) {
        super();
        this.lobby = lobby;
        this.id = id;
    }

    public void onClick (View v) {
        Bundle args = new Bundle();
        args.putString("name", "");
        lobby.showDialogWithArgs(29, args);
        GenericMessage packet = new GenericMessage((short)5511);
        packet.putInt(id);
        PolarisNet.sendPacket(packet);
    }
}
