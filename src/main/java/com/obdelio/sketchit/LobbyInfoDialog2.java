/*
 * A fullscreen dialog builder that holds the lobby screen it was built for.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LobbyInfoDialog2 extends FullscreenDialog.Builder {

    final LobbyScreen lobby;

    LobbyInfoDialog2(LobbyScreen lobby, Context level) {
        super(level);
        this.lobby = lobby;
    }
}
