/*
 * On cancel, dismisses the dialog and asks the lobby screen to remove dialog id 25, the same id
 * LobbyDialogCloseClickListener removes.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class LobbyCloseDialogCancelListener implements DialogInterface.OnCancelListener {
    final LobbyScreen screen;

    LobbyCloseDialogCancelListener(LobbyScreen screen) {
        this.screen = screen;
    }

    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        this.screen.removeDialog(25);
    }
}
