/*
 * On cancel, dismisses the dialog and asks the lobby screen to remove dialog id 22, which
 * LobbyCancelDialogClickListener also removes.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class LobbyDialogCancelListener3 implements DialogInterface.OnCancelListener {
    final LobbyScreen screen;

    LobbyDialogCancelListener3(LobbyScreen screen) {
        this.screen = screen;
    }

    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        this.screen.removeDialog(22);
    }
}
