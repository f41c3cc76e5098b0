/*
 * Plays the click sound and asks the lobby screen to show dialog 28.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class LobbyDialogListener implements View.OnClickListener {
    final LobbyScreen screen;

    LobbyDialogListener(LobbyScreen lobbyScreen) {
        this.screen = lobbyScreen;
    }

    @Override
    public void onClick(View view) {
        Audio.playVariation(R.raw.click);
        this.screen.showDialog(28);
    }
}
