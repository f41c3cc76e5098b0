/*
 * Opens a player profile from the game screen's player list. A tapped row with a non-empty name
 * puts its name, revision and an ownprofile flag into a bundle. That bundle is used to show dialog
 * 5, and message 5509 is sent with the name. Rows with an empty name get only the click sound.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.PolarisMultiplayerActivity;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.util.HashMap;

class PlayerProfileItemClickListener implements AdapterView.OnItemClickListener {
    final GameScreen screen;

    PlayerProfileItemClickListener(GameScreen screen) {
        this.screen = screen;
    }

    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        Audio.playVariation(R.raw.click);
        HashMap<String, Object> map = (HashMap) this.screen.playerAdapter.getItem(position);
        // The sound has already played, so even ignored rows click; a null name would throw here
        // rather than be skipped.
        if (((String) map.get("name")).length() > 0) {
            Bundle args = new Bundle();
            args.putString("name", (String) map.get("name"));
            args.putString("revision", (String) map.get("revision"));
            // The row name is compared as plain text with the local player's name.
            if (((String) map.get("name")).equals(PolarisMultiplayerActivity.playerName)) {
                args.putBoolean("ownprofile", true);
            } else {
                args.putBoolean("ownprofile", false);
            }
            this.screen.showDialogWithArgs(5, args);
            // This is the same request id the lobby player list sends, again carrying only the
            // name.
            GenericMessage gm = new GenericMessage((short) 5509);
            gm.putString((String) map.get("name"));
            PolarisNet.sendPacket(gm);
        }
    }
}
