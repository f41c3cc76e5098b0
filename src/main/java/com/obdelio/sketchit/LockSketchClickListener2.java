/*
 * Unlocks a sketch from the lobby's sketch dialog. It sends message 5969 with the bundle's sketch
 * id and swaps the dialog's buttons so that locking is offered again. It then sets "locked" to
 * false on the first row with that id and refreshes the adapter.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.util.HashMap;
import java.util.Iterator;

class LockSketchClickListener2 implements View.OnClickListener {
    final Bundle args;
    final LobbyScreen screen;

    LockSketchClickListener2(LobbyScreen screen, Bundle bundle) {
        this.screen = screen;
        this.args = bundle;
    }

    public void onClick(View v) {
        // Unlocks the sketch and marks its row as unlocked
        GenericMessage gm = new GenericMessage((short) 5969);
        // Bundle.getInt returns 0 when "id" is absent, so such a bundle both sends and matches id
        // 0.
        gm.putInt(this.args.getInt("id"));
        PolarisNet.sendPacket(gm);
        // Any failure in the local update is swallowed; by then the unlock packet has already been
        // sent.
        try {
            ((Button) this.screen.sketchDialogView.findViewById(R.id.locksketchbutton)).setVisibility(View.VISIBLE);
            ((Button) this.screen.sketchDialogView.findViewById(R.id.unlocksketchbutton)).setVisibility(View.INVISIBLE);
            Iterator it = this.screen.postRows.iterator();
            while (it.hasNext()) {
                HashMap<String, Object> row = (HashMap) it.next();
                if (((Integer) row.get("id")).intValue() == this.args.getInt("id")) {
                    row.put("locked", Boolean.valueOf(false));
                    break;
                }
            }
            this.screen.sketchAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }
}
