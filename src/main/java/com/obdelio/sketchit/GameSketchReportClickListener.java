/*
 * Reports the artist named in the stored bundle by sending message 5445 and disabling the button;
 * when the local player is the artist, it opens dialog 21 with that name instead.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class GameSketchReportClickListener implements View.OnClickListener {
    final GameScreen screen;
    final Bundle bundle;

    GameSketchReportClickListener(GameScreen screen, Bundle bundle) {
        this.screen = screen;
        this.bundle = bundle;
    }

    public void onClick(View v) {
        Audio.playVariation(R.raw.click);
        if (!screen.isSelfArtist) {
            GenericMessage reportPacket = new GenericMessage((short) 5445);
            reportPacket.putString(bundle.getString("name"));
            PolarisNet.sendPacket(reportPacket);
            // Disabling the button stops this view from sending the same report twice.
            v.setEnabled(false);
        }
        else {
            // Only the name is copied into a fresh bundle for the dialog.
            Bundle newBundle = new Bundle();
            newBundle.putString("name", bundle.getString("name"));
            screen.showDialogWithArgs(21, newBundle);
        }
    }
}
