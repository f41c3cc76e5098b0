/*
 * A FullscreenDialog builder bound to the lobby screen that constructs it.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LobbyOverlayView extends FullscreenDialog.Builder {
    final LobbyScreen screen;

    LobbyOverlayView(LobbyScreen lobbyScreen, Context context) {
        super(context);
        this.screen = lobbyScreen;
    }
}
