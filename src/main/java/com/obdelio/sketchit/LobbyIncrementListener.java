/*
 * On a click, plays the click sound. While playerRankLevel is below 9, it raises the level by one
 * and sends the new value in message 5505. For example, a click at 8 sends 9, and a click at 9
 * changes nothing and sends nothing.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class LobbyIncrementListener implements View.OnClickListener {
    final LobbyScreen screen;

    LobbyIncrementListener(LobbyScreen lobbyScreen) {
        this.screen = lobbyScreen;
    }

    @Override
    public void onClick(View view) {
        Audio.playVariation(R.raw.click);
        if (this.screen.playerRankLevel < 9) {
            LobbyScreen lobbyScreen = this.screen;
            lobbyScreen.playerRankLevel++;
            GenericMessage genericMessage = new GenericMessage((short) 5505);
            genericMessage.putInt(this.screen.playerRankLevel);
            PolarisNet.sendPacket(genericMessage);
        }
    }
}
