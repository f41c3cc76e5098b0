/*
 * A FullscreenDialog builder for the given context that also keeps a reference to its GameScreen.
 */
package com.obdelio.sketchit;

import android.content.Context;

class GameDialogView extends FullscreenDialog.Builder {
    final GameScreen screen;

    GameDialogView(GameScreen screen, Context context) {
        super(context);
        this.screen = screen;
    }
}
