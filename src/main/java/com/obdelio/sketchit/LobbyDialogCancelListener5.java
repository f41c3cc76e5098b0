/*
 * On cancel, clears the lobby's avatar loader, banner holder and avatar items and detaches the
 * avatar list's adapter, then dismisses the dialog and removes dialog 15 so it is rebuilt later.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class LobbyDialogCancelListener5 implements DialogInterface.OnCancelListener {

    final LobbyScreen lobby;

    LobbyDialogCancelListener5(LobbyScreen lobby1) {
        lobby = lobby1;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        lobby.avatarLoader = null;
        lobby.avatarListView.setAdapter(null);
        lobby.bannerHolder = null;
        lobby.avatarItems = null;
        dialog.dismiss();
        lobby.removeDialog(15);
    }
}
