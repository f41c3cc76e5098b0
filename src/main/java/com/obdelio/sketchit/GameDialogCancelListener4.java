/*
 * On cancel, dismisses the dialog and removes managed dialog 8 from the GameScreen so the next
 * request for it builds a fresh one.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class GameDialogCancelListener4 implements DialogInterface.OnCancelListener {
    final GameScreen screen;

    GameDialogCancelListener4(GameScreen screen) {
        this.screen = screen;
    }

    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        screen.removeDialog(8);
    }
}
