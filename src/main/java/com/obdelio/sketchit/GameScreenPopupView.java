/*
 * Extends FullscreenDialog.Builder only to hold a reference to its GameScreen; construction is
 * otherwise the plain builder's.
 */
package com.obdelio.sketchit;

import android.content.Context;

class GameScreenPopupView extends FullscreenDialog.Builder {

    final GameScreen gameScreen;

    GameScreenPopupView(GameScreen gameScreenInstance, Context context) {
        super(context);
        gameScreen = gameScreenInstance;
    }

}
