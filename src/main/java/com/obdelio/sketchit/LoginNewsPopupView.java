/*
 * A FullscreenDialog.Builder holding a LobbyScreen reference; nothing else is added to the
 * builder.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LoginNewsPopupView extends FullscreenDialog.Builder {

    final LobbyScreen lobby;

    LoginNewsPopupView(LobbyScreen lobbyScreen, Context context) {
        super(context);
        lobby = lobbyScreen;
    }

}
