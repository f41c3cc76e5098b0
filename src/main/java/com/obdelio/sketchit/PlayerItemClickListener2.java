/*
 * Handles a tap on a lobby player row by reading that row's map from the lobby's pager adapter. It
 * copies name, revision and permissions into a Bundle and shows dialog 6 with it. It then sends a
 * message of type 5509 over PolarisNet carrying the player's name.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.util.HashMap;

/** Called when the user selects a player in the list. */
class PlayerItemClickListener2 implements AdapterView.OnItemClickListener {
    final LobbyScreen screen;

    PlayerItemClickListener2(final LobbyScreen lobby) {
        screen = lobby;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Audio.playVariation(R.raw.click);
        // The unchecked cast assumes the adapter's items are string-keyed maps holding name,
        // revision and permissions.
        HashMap<String, Object> player = (HashMap<String, Object>) screen.pagerAdapter.getItem(position);

        // Get this player's information (name, revision, and permission level).
        Bundle playerData = new Bundle();
        playerData.putString("name", (String) player.get("name"));
        playerData.putString("revision", (String) player.get("revision"));
        // Permissions are turned into text by concatenation, so a missing value becomes the string
        // "null" instead of throwing.
        playerData.putString("permissions", "" + player.get("permissions"));

        // Show the dialog for this player.
        screen.showDialogWithArgs(6, playerData);
        // The message is built after the dialog is requested, and its only payload is the player's
        // name string.
        GenericMessage msg = new GenericMessage((short) 5509);
        msg.putString((String) player.get("name"));
        PolarisNet.sendPacket(msg);
    }
}
