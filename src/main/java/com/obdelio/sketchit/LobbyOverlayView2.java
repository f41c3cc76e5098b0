/*
 * Builder for a full-screen dialog that keeps a reference to the lobby screen that owns it.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LobbyOverlayView2 extends FullscreenDialog.Builder {
    final LobbyScreen lobbyScreen;

    LobbyOverlayView2(LobbyScreen lobbyScreen, Context context) {
        super(context);
        this.lobbyScreen = lobbyScreen;
    }
}
