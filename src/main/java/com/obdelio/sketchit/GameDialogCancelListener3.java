/*
 * On cancel, dismisses the dialog and then asks the game screen to remove its dialog with id 6,
 * the same id GameDialogCloseClickListener removes.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class GameDialogCancelListener3 implements DialogInterface.OnCancelListener {
    final GameScreen screen;

    GameDialogCancelListener3(GameScreen screen) {
        this.screen = screen;
    }

    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        this.screen.removeDialog(6);
    }
}
