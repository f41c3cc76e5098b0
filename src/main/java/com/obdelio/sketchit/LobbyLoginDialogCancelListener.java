/*
 * On cancel, clears the LobbyScreen's news dialog reference, dismisses the dialog and removes
 * managed dialog 3 so it is rebuilt when shown again.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class LobbyLoginDialogCancelListener implements DialogInterface.OnCancelListener {
    final LobbyScreen screen;

    LobbyLoginDialogCancelListener(LobbyScreen screen) {
        this.screen = screen;
    }

    public void onCancel(DialogInterface dialog) {
        screen.newsDialog = null;
        dialog.dismiss();
        screen.removeDialog(3);
    }
}
