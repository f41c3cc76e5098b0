/*
 * On a click, plays the click sound and sends message 5447 to the server, carrying the name from
 * the bundle and the value 1. It then clears the screen's kickDialog reference and removes dialog
 * 21. If the screen holds a profile state, that state is reset and dialog 5 removed, and any
 * exception from those two steps is ignored.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class GameBundleClickListener implements View.OnClickListener {
    final Bundle bundle;
    final GameScreen screen;

    GameBundleClickListener(GameScreen gameScreen, Bundle bundle) {
        this.screen = gameScreen;
        this.bundle = bundle;
    }

    @Override
    public void onClick(View view) {
        Audio.playVariation(R.raw.click);
        GenericMessage genericMessage = new GenericMessage((short) 5447);
        genericMessage.putString(this.bundle.getString("name"));
        genericMessage.putInt(1);
        PolarisNet.sendPacket(genericMessage);
        this.screen.kickDialog = null;
        this.screen.removeDialog(21);
        if (this.screen.profileState != null) {
            try {
                this.screen.profileState.resetProfile();
                this.screen.removeDialog(5);
            } catch (Exception e) {
            }
        }
    }
}
