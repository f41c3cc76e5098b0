/*
 * Fullscreen dialog builder bound to a game screen, adding nothing beyond holding that screen.
 */
package com.obdelio.sketchit;

import android.content.Context;

class GameScreenPanel extends FullscreenDialog.Builder  {
    
    final GameScreen screen;

    GameScreenPanel (GameScreen screen, Context activity) {
        super(activity);
        this.screen = screen;
    }
    
    
}
