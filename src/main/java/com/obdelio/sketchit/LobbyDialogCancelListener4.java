/*
 * On cancel, clears the LobbyScreen's full-screen image view reference, dismisses the dialog and
 * removes managed dialog 26 so it is rebuilt next time.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class LobbyDialogCancelListener4 implements DialogInterface.OnCancelListener {
    final LobbyScreen screen;

    LobbyDialogCancelListener4(LobbyScreen screen) {
        this.screen = screen;
    }

    public void onCancel(DialogInterface dialog) {
        screen.fullscreenImageView = null;
        dialog.dismiss();
        screen.removeDialog(26);
    }
}
