/*
 * On a click, plays the click sound. If the screen's pageCount is above zero, it lowers the count
 * by one and sends the new value in message 5494. At zero nothing is sent, so this listener never
 * takes the count below 0.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class LobbyDecrementListener implements View.OnClickListener {
    final LobbyScreen screen;

    LobbyDecrementListener(LobbyScreen lobbyScreen) {
        this.screen = lobbyScreen;
    }

    @Override
    public void onClick(View view) {
        Audio.playVariation(R.raw.click);
        if (this.screen.pageCount > 0) {
            LobbyScreen lobbyScreen = this.screen;
            lobbyScreen.pageCount--;
            GenericMessage genericMessage = new GenericMessage((short) 5494);
            genericMessage.putInt(this.screen.pageCount);
            PolarisNet.sendPacket(genericMessage);
        }
    }
}
