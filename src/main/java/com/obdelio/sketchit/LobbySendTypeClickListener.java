/*
 * Sends a type choice from a lobby dialog: a tap plays a click, removes dialog 22, then sends
 * message 5984 with the bundle's "type" int.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class LobbySendTypeClickListener implements View.OnClickListener {
    final Bundle args;
    final LobbyScreen screen;

    LobbySendTypeClickListener(LobbyScreen screen, Bundle bundle) {
        this.screen = screen;
        this.args = bundle;
    }

    public void onClick(View v) {
        Audio.playVariation(R.raw.click);
        this.screen.removeDialog(22);
        GenericMessage gm = new GenericMessage((short) 5984, 128);
        // Bundle.getInt returns 0 when "type" is absent, so such a bundle sends 0.
        gm.putInt(this.args.getInt("type"));
        PolarisNet.sendPacket(gm);
    }
}
