/*
 * On click, plays the click sound and shows the lobby's friend quick-action, passing it the
 * clicked view.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class LobbyPopupButtonListener implements View.OnClickListener {
    final LobbyScreen lobbyScreen;

    LobbyPopupButtonListener(LobbyScreen lobbyScreen) {
        this.lobbyScreen = lobbyScreen;
    }

    @Override
    public void onClick(View v) {
        Audio.playVariation(R.raw.click);

        lobbyScreen.friendQuickAction.show(v);

    }
}
