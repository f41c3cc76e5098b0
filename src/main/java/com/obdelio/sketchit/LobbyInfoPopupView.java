/*
 * A FullscreenDialog.Builder that keeps its owning LobbyScreen; it adds no other behaviour.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LobbyInfoPopupView extends FullscreenDialog.Builder {

    final LobbyScreen lobby;

    LobbyInfoPopupView(LobbyScreen lobbyScreen, Context context) {
        super(context);
        lobby = lobbyScreen;
    }

}
