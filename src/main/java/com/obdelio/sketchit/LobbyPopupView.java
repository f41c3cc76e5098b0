/*
 * Plain FullscreenDialog.Builder that also stores the LobbyScreen it was created for.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LobbyPopupView extends FullscreenDialog.Builder {

    final LobbyScreen lobby;

    LobbyPopupView(LobbyScreen lobbyScreen, Context context) {
        super(context);
        lobby = lobbyScreen;
    }

}
