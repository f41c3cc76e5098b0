/*
 * A FullscreenDialog builder that also keeps the GameScreen it was created for.
 */
package com.obdelio.sketchit;

import android.content.Context;

class GameFullscreenDialogBuilder extends FullscreenDialog.Builder {
    final GameScreen gameScreen;
    GameFullscreenDialogBuilder(GameScreen aGameScreen, Context context) {super(context); gameScreen = aGameScreen;}
}
