/*
 * On cancel, resets the game screen's profile state and removes dialog 5 so that its next show
 * builds it fresh.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class GameDialogCancelListener5 implements DialogInterface.OnCancelListener {

    final GameScreen gameScreen;

    GameDialogCancelListener5(GameScreen gameScreen1) {
        gameScreen = gameScreen1;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        gameScreen.profileState.resetProfile();
        gameScreen.removeDialog(5);
    }
}
