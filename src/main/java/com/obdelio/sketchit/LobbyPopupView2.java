/*
 * A FullscreenDialog builder that holds the lobby screen which created it.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LobbyPopupView2 extends FullscreenDialog.Builder {
    final LobbyScreen screen;

    LobbyPopupView2(LobbyScreen lobbyScreen, Context context) {
        super(context);
        this.screen = lobbyScreen;
    }
}
