/*
 * Click handler that plays the click sound and removes dialog 8 from the lobby screen.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class LobbyCloseDialog8Click extends java.lang.Object implements View.OnClickListener {
    
    final LobbyScreen lobby;

    LobbyCloseDialog8Click (LobbyScreen lobby) {
        super();
        this.lobby = lobby;
    }

    public void onClick (View v) {
        Audio.playVariation(R.raw.click);
        lobby.removeDialog(8);
    }
}
