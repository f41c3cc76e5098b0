/*
 * Opens a player's profile from the lobby search list. A tap reads the tapped row's map from the
 * search adapter and copies its name, revision and permissions into a bundle. It shows dialog id 6
 * with that bundle, then sends message 5509 carrying the player name.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.util.HashMap;

class LobbyPlayerItemClickListener implements AdapterView.OnItemClickListener {
    final LobbyScreen screen;

    LobbyPlayerItemClickListener(LobbyScreen screen) {
        this.screen = screen;
    }

    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        Audio.playVariation(R.raw.click);
        HashMap<String, Object> map = (HashMap) this.screen.searchAdapter.getItem(position);
        Bundle args = new Bundle();
        args.putString("name", (String) map.get("name"));
        args.putString("revision", (String) map.get("revision"));
        // Concatenating with an empty string turns whatever value is stored into text, and a
        // missing value becomes the string "null".
        args.putString("permissions", "" + map.get("permissions"));
        this.screen.showDialogWithArgs(6, args);
        GenericMessage gm = new GenericMessage((short) 5509);
        gm.putString((String) map.get("name"));
        PolarisNet.sendPacket(gm);
    }
}
