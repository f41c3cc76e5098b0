/*
 * Moves the lobby's rank level back by one and requests that level with a packet of type 5505, the
 * same type the navigation rank entry sends.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class PreviousPageClickListener implements View.OnClickListener {

    final LobbyScreen lobby;

    PreviousPageClickListener(LobbyScreen lobby1) {
        lobby = lobby1;
    }

    @Override
    public void onClick(View v) {
        Audio.playVariation(R.raw.click);

        // At level 0 nothing changes and nothing is sent, so the level never drops below zero.
        // From 2, for example, it becomes 1 and 1 is sent.
        if(lobby.playerRankLevel > 0) {
            lobby.playerRankLevel--;
            GenericMessage rankMessage = new GenericMessage((short) 5505);
            rankMessage.putInt(lobby.playerRankLevel);
            PolarisNet.sendPacket(rankMessage);
        }

    }
}
