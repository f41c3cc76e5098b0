/*
 * Retries an invitation: reads the last name, revision and permissions from the stored bundle,
 * resets and drops the current profile state, rebuilds dialog 5 with those values and sends
 * message 5509 with the name.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class GameRetryClickListener implements View.OnClickListener {
    final GameScreen screen;
    final Bundle bundle;

    GameRetryClickListener(GameScreen screen, Bundle bundle) {
        this.screen = screen;
        this.bundle = bundle;
    }

    public void onClick(View v) {
        Audio.playVariation(R.raw.click);
        String name = bundle.getString("lastname");
        String revision = bundle.getString("lastrevision");
        String permissions = bundle.getString("lastpermissions");
        // resetProfile must run before profileState is set to null, as the reference is gone
        // afterwards.
        screen.profileState.resetProfile();
        // Removing dialog 5 before showing it again makes the screen build it anew with the new
        // arguments rather than reuse the old one.
        screen.removeDialog(5);
        screen.profileState = null;
        // The new bundle uses the plain keys name, revision and permissions, not the last-prefixed
        // ones read above.
        Bundle newBundle = new Bundle();
        newBundle.putString("name", name);
        newBundle.putString("revision", revision);
        newBundle.putString("permissions", permissions);
        screen.showDialogWithArgs(5, newBundle);
        GenericMessage inviteUserPacket = new GenericMessage((short) 5509);
        inviteUserPacket.putString(name);
        PolarisNet.sendPacket(inviteUserPacket);
    }
}
