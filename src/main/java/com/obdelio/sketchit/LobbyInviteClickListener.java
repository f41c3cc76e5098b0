/*
 * Invites the named player: packs name, revision and permissions as strings into a bundle, opens
 * LobbyScreen dialog 6 with it, then sends message 5509 carrying the name.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class LobbyInviteClickListener implements View.OnClickListener {
    final LobbyScreen screen;
    final String name;
    final int revision;
    final int permissions;

    LobbyInviteClickListener(LobbyScreen screen, String name, int revision, int permissions) {
        this.screen = screen;
        this.name = name;
        this.revision = revision;
        this.permissions = permissions;
    }

    public void onClick(View v) {
        Audio.playVariation(R.raw.click);
        String charName = name;
        // The ints become decimal strings by concatenation, for example revision 3 becomes "3",
        // since the bundle stores them with putString.
        String charRevision = revision+"";
        String charPermissions = permissions+"";
        Bundle bundle = new Bundle();
        bundle.putString("name", charName);
        bundle.putString("revision", charRevision);
        bundle.putString("permissions", charPermissions);
        // The dialog is opened before the invite message is sent.
        screen.showDialogWithArgs(6, bundle);
        GenericMessage inviteUserPacket = new GenericMessage((short) 5509);
        inviteUserPacket.putString(charName);
        PolarisNet.sendPacket(inviteUserPacket);
    }
}
