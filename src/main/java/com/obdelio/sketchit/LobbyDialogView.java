/*
 * FullscreenDialog builder that also keeps the LobbyScreen it was built for and adds no behavior
 * of its own.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LobbyDialogView extends FullscreenDialog.Builder {

    final LobbyScreen screen;

    LobbyDialogView(LobbyScreen screen , Context context) { 
        super(context);
        this.screen = screen ;
    }
}
