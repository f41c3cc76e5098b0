/*
 * Create-button handler for the lobby: plays the click sound and opens dialog 21 with an args
 * bundle whose "type" is 0.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class LobbyCreateClickListener implements View.OnClickListener {
    final LobbyScreen lobbyScreen;

    LobbyCreateClickListener(LobbyScreen screen) {
        lobbyScreen = screen;
    }

    @Override
    public void onClick(View v) {
        Audio.playVariation(R.raw.click);

        Bundle args = new Bundle();
        args.putInt("type", 0);
        lobbyScreen.showDialogWithArgs(21, args);
    }

}
