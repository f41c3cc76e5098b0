/*
 * Cancel handler for dialog 7 that clears the lobby's sketchDialogView reference before dismissing
 * the dialog and removing it.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class LobbyDismissDialog7Cancel extends java.lang.Object implements DialogInterface.OnCancelListener {
    
    final LobbyScreen lobby;

    LobbyDismissDialog7Cancel (LobbyScreen lobby) {
        super();
        this.lobby = lobby;
    }

    public void onCancel (DialogInterface dialog) {
        lobby.sketchDialogView = null;
        dialog.dismiss();
        lobby.removeDialog(7);
    }
}
