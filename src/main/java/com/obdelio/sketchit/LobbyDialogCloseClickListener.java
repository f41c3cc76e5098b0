/*
 * Plays a click and asks the lobby screen to remove dialog id 25, the one
 * LobbyCloseDialogCancelListener removes on cancel.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class LobbyDialogCloseClickListener implements View.OnClickListener {
    final LobbyScreen screen;

    LobbyDialogCloseClickListener(LobbyScreen screen) {
        this.screen = screen;
    }

    public void onClick(View v) {
        Audio.playVariation(R.raw.click);
        this.screen.removeDialog(25);
    }
}
