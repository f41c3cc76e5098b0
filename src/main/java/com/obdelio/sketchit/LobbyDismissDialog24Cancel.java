/*
 * Cancel handler that dismisses the canceled dialog and then removes dialog 24 from the lobby
 * screen.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class LobbyDismissDialog24Cancel extends java.lang.Object implements DialogInterface.OnCancelListener {
    
    final LobbyScreen lobby;

    LobbyDismissDialog24Cancel (LobbyScreen lobby) {
        super();
        this.lobby = lobby;
    }

    public void onCancel (DialogInterface dialog) {
        dialog.dismiss();
        lobby.removeDialog(24);
    }
}
