/*
 * Turns a tapped lobby list row into a Bundle and opens lobby dialog 7 with it.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obdelio.engine.polaris2d.Audio;

import java.util.HashMap;

class PlayerItemClickListener implements AdapterView.OnItemClickListener {
    final LobbyScreen lobbyScreen;
    PlayerItemClickListener(LobbyScreen aLobbyScreen) {lobbyScreen = aLobbyScreen;}
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Audio.playVariation(R.raw.click);
        // Each row is a map taken from avatarAdapter. Every key read below must be present with
        // the cast type, because unboxing a missing Integer or Float throws NullPointerException.
        HashMap<String, Object> data = (HashMap<String, Object>) lobbyScreen.avatarAdapter.getItem(position);

        Bundle bundle = new Bundle();
        // Keys are copied across under the same names, with score kept as a float.
        bundle.putInt("id", (Integer) data.get("id"));
        bundle.putString("word", (String) data.get("word"));
        bundle.putFloat("score", (Float) data.get("score"));
        bundle.putString("playerName", (String) data.get("playerName"));
        bundle.putInt("playerId", (Integer) data.get("playerId"));
        bundle.putInt("playerRevision", (Integer) data.get("playerRevision"));
        bundle.putInt("playerReputation", (Integer) data.get("playerReputation"));

        lobbyScreen.showDialogWithArgs(7, bundle);
    }
}
