/*
 * Cancel handler that dismisses the canceled dialog and then removes dialog 7 from the game
 * screen, changing no other screen state.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class GameScreenDismissDialog7Cancel extends java.lang.Object implements DialogInterface.OnCancelListener {
    
    final GameScreen screen;

    GameScreenDismissDialog7Cancel (GameScreen screen) {
        super();
        this.screen = screen;
    }

    public void onCancel (DialogInterface dialog) {
        dialog.dismiss();
        screen.removeDialog(7);
    }
}
