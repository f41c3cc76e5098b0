/*
 * Maps quick-action selections in the lobby to dialogs, and for two of them also sends a network
 * message. Every selection first plays the click sound; action ids other than 0 to 4 do nothing
 * else.
 */
package com.obdelio.sketchit;

import android.os.Bundle;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;
import com.obdelio.engine.quickactions.QuickAction;

class LobbyActionItemListener implements QuickAction.OnActionItemClickListener {
    final LobbyScreen lobbyScreen;

    LobbyActionItemListener(LobbyScreen screen) {
        lobbyScreen = screen;
    }

    @Override
    public void onItemClick(QuickAction quickAction, int pos, int actionId) {
        Audio.playVariation(R.raw.click);

        if (actionId == 0) {
            lobbyScreen.showDialog(2);
        } else if (actionId == 2) {
            // Action 2 opens dialog 29 with an empty name, then sends message 5511 carrying a
            // single int 0.
            Bundle args = new Bundle();
            args.putString("name", "");
            lobbyScreen.showDialogWithArgs(29, args);

            GenericMessage msg = new GenericMessage((short)5511);
            msg.putInt(0);
            PolarisNet.sendPacket(msg);
        } else if (actionId == 1) {
            // Action 1 opens dialog 18 without arguments and sends message 5936 with no payload.
            lobbyScreen.showDialogWithArgs(18, null);
            GenericMessage msg = new GenericMessage((short)5936);
            PolarisNet.sendPacket(msg);
        } else if (actionId == 3) {
            lobbyScreen.showDialog(20);
        } else if (actionId == 4) {
            lobbyScreen.showDialog(1);
        }
    }

}
