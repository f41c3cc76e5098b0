/*
 * When a lobby list row is tapped, plays the click sound and opens dialog 6 with the tapped
 * player's name, revision and permissions. It then sends message 5509 carrying that name.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.util.HashMap;

class PlayerInfoClickListener2 implements AdapterView.OnItemClickListener {
    final LobbyScreen lobbyScreen;

    PlayerInfoClickListener2(LobbyScreen lobbyScreen) {
        this.lobbyScreen = lobbyScreen;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Audio.playVariation(R.raw.click);
        // The item is looked up by position in the lobby's pagerAdapter and must be a HashMap.
        HashMap<String, Object> item = (HashMap<String, Object>) lobbyScreen.pagerAdapter.getItem(position);
        Bundle extras = new Bundle();
        extras.putString("name", (String) item.get("name"));
        // name and revision must be Strings or null for these casts. permissions is turned into
        // text by concatenation, so any type works and null becomes "null".
        extras.putString("revision", (String) item.get("revision"));
        extras.putString("permissions", item.get("permissions") + "");
        // The dialog is opened before the packet is sent.
        lobbyScreen.showDialogWithArgs(6, extras);
        GenericMessage message = new GenericMessage((short) 5509);
        message.putString((String) item.get("name"));
        PolarisNet.sendPacket(message);
    }
}
