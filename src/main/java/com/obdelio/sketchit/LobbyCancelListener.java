/*
 * Runs when a lobby dialog is cancelled. It clears the screen's confirmDialog reference, dismisses
 * the dialog, and removes managed dialogs 2 and 19 so each is rebuilt on next show.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class LobbyCancelListener implements DialogInterface.OnCancelListener { 

    final LobbyScreen screen;

    LobbyCancelListener(LobbyScreen screen) { 
        this.screen = screen;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        screen.confirmDialog = null; 
        dialog.dismiss();
        screen.removeDialog(2);
        screen.removeDialog(19);
    }
}
