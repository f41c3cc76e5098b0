/*
 * When a lobby dialog is cancelled, dismisses it and removes dialog 1 from the lobby screen, so
 * that dialog is built again the next time it is shown.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class LobbyCancelListener3 implements DialogInterface.OnCancelListener {
    final LobbyScreen screen;

    LobbyCancelListener3(LobbyScreen lobbyScreen) {
        this.screen = lobbyScreen;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
        this.screen.removeDialog(1);
    }
}
