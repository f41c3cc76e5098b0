/*
 * On cancel of lobby dialog 20, clears balanceReady, dismisses the dialog and removes it, so the
 * next showDialog(20) rebuilds it.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class LobbyDialogCancelListener implements DialogInterface.OnCancelListener {

    final LobbyScreen lobby;

    LobbyDialogCancelListener(LobbyScreen lobbyScreen) {
        lobby = lobbyScreen;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        lobby.balanceReady = null;
        dialog.dismiss();
        lobby.removeDialog(20);
    }

}
