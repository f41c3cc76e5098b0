/*
 * A fullscreen dialog builder that keeps a reference to the lobby screen that created it.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LobbyAlertDialog extends FullscreenDialog.Builder {

    final LobbyScreen lobby;

    LobbyAlertDialog(LobbyScreen lobby, Context level) {
        super(level);
        this.lobby = lobby;
    }
}
