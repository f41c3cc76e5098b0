/*
 * A FullscreenDialog.Builder for the given context that also keeps its owning GameScreen; it adds
 * no other behaviour.
 */
package com.obdelio.sketchit;

import android.content.Context;

class GameInfoPopupView extends FullscreenDialog.Builder {

    final GameScreen gameScreen;

    GameInfoPopupView(GameScreen gameScreenInstance, Context context) {
        super(context);
        gameScreen = gameScreenInstance;
    }

}
