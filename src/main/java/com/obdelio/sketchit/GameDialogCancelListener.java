/*
 * On cancel of GameScreen dialog 11, dismisses it and calls removeDialog(11), so the managed
 * dialog is rebuilt rather than reused the next time it is shown.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class GameDialogCancelListener implements DialogInterface.OnCancelListener {

    final GameScreen gameScreen;

    GameDialogCancelListener(GameScreen gameScreenInstance) {
        gameScreen = gameScreenInstance;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        gameScreen.removeDialog(11);
    }

}
