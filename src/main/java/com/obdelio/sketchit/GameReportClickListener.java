/*
 * On click, opens GameScreen dialog 29 with an empty name argument, then sends message 5511
 * carrying the stored index; no click sound is played.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;

import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class GameReportClickListener implements View.OnClickListener {
    final GameScreen screen;
    final int index;

    GameReportClickListener(GameScreen screen, int index) {
        this.screen = screen;
        this.index = index;
    }

    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "");
        screen.showDialogWithArgs(29, bundle);
        GenericMessage packet = new GenericMessage((short) 5511);
        // The index is the message's only payload, written as an int.
        packet.putInt(index);
        PolarisNet.sendPacket(packet);
    }
}
