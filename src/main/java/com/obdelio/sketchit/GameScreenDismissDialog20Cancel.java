/*
 * Cancel handler for dialog 20 that clears the screen's fullscreenSketchView reference, then
 * dismisses the dialog and removes dialog 20 from the game screen.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class GameScreenDismissDialog20Cancel extends java.lang.Object implements DialogInterface.OnCancelListener {
    
    final GameScreen screen;

    GameScreenDismissDialog20Cancel (GameScreen screen) {
        super();
        this.screen = screen;
    }

    public void onCancel (DialogInterface dialog) {
        screen.fullscreenSketchView = null;
        dialog.dismiss();
        screen.removeDialog(20);
    }
}
