/*
 * A FullscreenDialog builder that keeps a reference to the game screen that created it.
 */
package com.obdelio.sketchit;

import android.content.Context;

class GameScreenPopupView2 extends FullscreenDialog.Builder {
    final GameScreen screen;

    GameScreenPopupView2(GameScreen gameScreen, Context context) {
        super(context);
        this.screen = gameScreen;
    }
}
