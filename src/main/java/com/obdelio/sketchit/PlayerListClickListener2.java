package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.util.HashMap;

/**
 * Same as the pager click handler but reads from achievementAdapter2. It opens dialog 6 and sends
 * message 5509 with the name.
 */
class PlayerListClickListener2 implements AdapterView.OnItemClickListener {
    final LobbyScreen lobbyScreen;

    PlayerListClickListener2(LobbyScreen lobbyScreen) {
        this.lobbyScreen = lobbyScreen;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Audio.playVariation(R.raw.click);
        // The item must be a map with String "name" and "revision" values, or the casts throw.
        HashMap<String, Object> item = (HashMap<String, Object>) lobbyScreen.achievementAdapter2.getItem(position);
        Bundle extras = new Bundle();
        extras.putString("name", (String) item.get("name"));
        extras.putString("revision", (String) item.get("revision"));
        extras.putString("permissions", item.get("permissions") + "");
        lobbyScreen.showDialogWithArgs(6, extras);
        GenericMessage message = new GenericMessage((short) 5509);
        message.putString((String) item.get("name"));
        PolarisNet.sendPacket(message);
    }
}
