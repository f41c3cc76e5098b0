/*
 * Closes lobby dialog 24 with a click sound; SendMotdClickListener closes the same dialog before
 * it sends.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class DismissDialogClickListener implements View.OnClickListener {
    final LobbyScreen lobbyScreen;
    DismissDialogClickListener(LobbyScreen aLobbyScreen) {lobbyScreen = aLobbyScreen;}
    public void onClick(View v) {
        Audio.playVariation(R.raw.click);
        lobbyScreen.removeDialog(24);
    }
}
