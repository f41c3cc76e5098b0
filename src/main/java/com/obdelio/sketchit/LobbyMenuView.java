/*
 * A FullscreenDialog builder for the given context that also keeps a reference to its LobbyScreen.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LobbyMenuView extends FullscreenDialog.Builder {
    final LobbyScreen screen;

    LobbyMenuView(LobbyScreen screen, Context context) {
        super(context);
        this.screen = screen;
    }
}
