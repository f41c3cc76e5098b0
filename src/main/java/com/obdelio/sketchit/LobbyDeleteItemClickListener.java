/*
 * Deletes a sketch from the lobby. It sends message 5970 with the sketch id from the bundle,
 * removes the first post row with that id, refreshes the sketch adapter, then dismisses the alert
 * dialog and removes dialog id 7.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;

import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.util.HashMap;
import java.util.Iterator;

class LobbyDeleteItemClickListener implements View.OnClickListener {
    final Bundle args;
    final LobbyScreen screen;

    LobbyDeleteItemClickListener(LobbyScreen screen, Bundle bundle) {
        this.screen = screen;
        this.args = bundle;
    }

    public void onClick(View v) {
        // The packet goes out before any local change, so the request is sent even if the list
        // update below fails and is swallowed.
        GenericMessage gm = new GenericMessage((short) 5970);
        gm.putInt(this.args.getInt("id"));
        PolarisNet.sendPacket(gm);
        try {
            Iterator it = this.screen.postRows.iterator();
            while (it.hasNext()) {
                HashMap<String, Object> row = (HashMap) it.next();
                if (((Integer) row.get("id")).intValue() == this.args.getInt("id")) {
                    // Breaking right after the removal stops the iterator from advancing over a
                    // list that has just been modified.
                    this.screen.postRows.remove(row);
                    break;
                }
            }
            this.screen.sketchAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
        this.screen.alertDialog.dismiss();
        this.screen.removeDialog(7);
    }
}
