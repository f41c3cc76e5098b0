/*
 * Fullscreen dialog builder for the lobby that keeps a reference to its LobbyScreen and adds no
 * behaviour of its own.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LobbyChoiceDialog extends FullscreenDialog.Builder {
    final LobbyScreen screen;

    LobbyChoiceDialog(LobbyScreen screen, Context context) {
        super(context);
        this.screen = screen;
    }
}
