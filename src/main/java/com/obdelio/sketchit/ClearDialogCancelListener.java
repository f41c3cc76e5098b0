/*
 * On cancel, drops the lobby's chooser dialog reference, dismisses the dialog and removes managed
 * dialog 28, so a later show builds it anew.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class ClearDialogCancelListener implements DialogInterface.OnCancelListener {
    final LobbyScreen screen;

    ClearDialogCancelListener(final LobbyScreen lobby) {
        screen = lobby;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        screen.chooseModeratorDialog = null;
        dialog.dismiss();
        screen.removeDialog(28);
    }
}
