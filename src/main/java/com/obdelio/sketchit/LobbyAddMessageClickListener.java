/*
 * On click, plays a click and sends the server an "add" request carrying the stored index.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class LobbyAddMessageClickListener implements View.OnClickListener {
    final LobbyScreen screen;
    final int index;

    LobbyAddMessageClickListener(LobbyScreen screen, int index) {
        this.screen = screen;
        this.index = index;
    }

    public void onClick(View v) {
        Audio.playVariation(R.raw.click);
        // The type is 5632; "add" is written before the index, so a reader must take the string
        // first and then the int.
        GenericMessage packet = new LoginQueryMessage((short) 5632);
        packet.putString("add");
        packet.putInt(index);
        PolarisNet.sendPacket(packet);
    }
}
