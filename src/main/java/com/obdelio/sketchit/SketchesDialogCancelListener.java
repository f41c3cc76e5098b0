/*
 * On cancel, tears down the lobby's top-sketches dialog. It clears the screen's dialog reference,
 * detaches the grid's adapter and drops the avatar adapter and rows, then dismisses the dialog and
 * removes dialog 5.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;
import android.widget.GridView;

class SketchesDialogCancelListener implements DialogInterface.OnCancelListener {
    final LobbyScreen screen;

    SketchesDialogCancelListener(LobbyScreen screen) {
        this.screen = screen;
    }

    public void onCancel(DialogInterface dialog) {
        this.screen.topSketchesDialog = null;
        ((GridView) this.screen.topSketchesView.findViewById(R.id.sketchesListView)).setAdapter(null);
        this.screen.avatarAdapter = null;
        this.screen.avatarRows = null;
        dialog.dismiss();
        this.screen.removeDialog(5);
    }
}
