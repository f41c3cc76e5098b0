/*
 * Fullscreen dialog builder that only keeps a reference to the game screen it was created for.
 */
package com.obdelio.sketchit;

import android.content.Context;

class GameScreenOverlay extends FullscreenDialog.Builder  {
    
    final GameScreen screen;

    GameScreenOverlay (GameScreen screen, Context context) {
        super(context);
        this.screen = screen;
    }
    
    
}
