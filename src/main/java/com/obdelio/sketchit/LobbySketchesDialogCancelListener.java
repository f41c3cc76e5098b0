/*
 * When the top sketches dialog is cancelled, clears the LobbyScreen's dialog reference, detaches
 * the grid's adapter, drops the adapter and its rows, then dismisses the dialog and removes dialog
 * 12 so it is rebuilt.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;
import android.widget.GridView;

class LobbySketchesDialogCancelListener implements DialogInterface.OnCancelListener {
    final LobbyScreen screen;

    LobbySketchesDialogCancelListener(LobbyScreen screen) {
        this.screen = screen;
    }

    public void onCancel(DialogInterface dialog) {
        screen.topSketchesDialog = null;
        GridView gridView = (GridView)screen.topSketchesView.findViewById(R.id.sketchesListView);
        gridView.setAdapter(null);
        screen.avatarAdapter = null;
        screen.avatarRows = null;
        dialog.dismiss();
        screen.removeDialog(12);
    }
}
