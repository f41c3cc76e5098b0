/*
 * Goes back to the entry saved by LobbyItemRestoreClickListener. It reads lastname, lastrevision
 * and lastpermissions from its bundle, closes the chat panel, and rebuilds dialog 6 with those
 * values as the current ones. It then sends message 5509 with the previous name again.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class LobbyRestoreClickListener implements View.OnClickListener { 

    final LobbyScreen screen;
    final Bundle args;

    LobbyRestoreClickListener(LobbyScreen screen, Bundle args) { 
        this.screen = screen;
        this.args = args;
    }

    @Override
    public void onClick(View view) {
        Audio.playVariation(R.raw.click);

        String lastName = args.getString("lastname");
        String lastRevision = args.getString("lastrevision");
        String lastPermissions = args.getString("lastpermissions");

        // screen.chatPanel must be non-null here; it is closed and cleared before the dialog is
        // rebuilt.
        screen.chatPanel.close();
        screen.removeDialog(6);
        screen.chatPanel = null;
        Bundle bundle = new Bundle();
        // No last* keys are copied, so only one level of history is kept.
        bundle.putString("name", lastName);
        bundle.putString("revision", lastRevision);
        bundle.putString("permissions", lastPermissions);
        screen.showDialogWithArgs(6, bundle);

        GenericMessage message = new GenericMessage((short) 5509);
        message.putString(lastName);
        PolarisNet.sendPacket(message);
    }
}
