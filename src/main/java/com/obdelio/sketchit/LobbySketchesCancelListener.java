/*
 * Cancel handler for sketches dialog 18. It drops the loader, detaches the grid's adapter and
 * clears the sketch data, then dismisses and removes the dialog.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;
import android.widget.GridView;

class LobbySketchesCancelListener extends java.lang.Object implements DialogInterface.OnCancelListener {
    
    final LobbyScreen lobby;

    LobbySketchesCancelListener (LobbyScreen lobby) {
        super();
        this.lobby = lobby;
    }

    public void onCancel (DialogInterface dialog) {
        lobby.shadowLoader = null;
        ((GridView)lobby.shadowView.findViewById(R.id.sketchesListView)).setAdapter(null);
        lobby.sketchAdapter = null;
        lobby.postRows = null;
        dialog.dismiss();
        lobby.removeDialog(18);
    }
}
