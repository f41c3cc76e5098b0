/*
 * A fullscreen dialog builder that keeps a reference to the game screen it was created for.
 */
package com.obdelio.sketchit;

import android.content.Context;

class GameAlertDialog extends FullscreenDialog.Builder {

    final GameScreen gameScreen;

    GameAlertDialog(GameScreen gameScreen, Context level) {
        super(level);
        this.gameScreen = gameScreen;
    }
}
