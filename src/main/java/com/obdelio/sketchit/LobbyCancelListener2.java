/*
 * On cancel, dismisses the dialog, drops the LobbyScreen's avatar image and empty view references,
 * and cancels its avatar task, which must be set.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class LobbyCancelListener2 implements DialogInterface.OnCancelListener {
    final LobbyScreen screen;

    LobbyCancelListener2(LobbyScreen screen) {
        this.screen = screen;
    }

    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        screen.avatarImage = null;
        screen.emptyView = null;
        screen.avatarTask.cancel();
    }
}
