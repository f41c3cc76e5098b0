/*
 * Fullscreen dialog builder bound to a lobby screen, adding nothing beyond that reference.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LobbyPanel extends FullscreenDialog.Builder  {
    
    final LobbyScreen lobby;

    LobbyPanel (LobbyScreen lobby, Context context) {
        super(context);
        this.lobby = lobby;
    }
    
    
}
