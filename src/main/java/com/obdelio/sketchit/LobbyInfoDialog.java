/*
 * Fullscreen dialog builder that only stores its owning LobbyScreen; all of its behaviour comes
 * from the base builder.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LobbyInfoDialog extends FullscreenDialog.Builder {
    final LobbyScreen screen;

    LobbyInfoDialog(LobbyScreen screen, Context context) {
        super(context);
        this.screen = screen;
    }
}
