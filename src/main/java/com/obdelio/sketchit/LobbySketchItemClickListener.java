/*
 * Opens LobbyScreen dialog 7 for the tapped sketch, copying its id, word, score, player name,
 * player id and player revision from the adapter's row map into the bundle.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obdelio.engine.polaris2d.Audio;

import java.util.HashMap;

class LobbySketchItemClickListener implements AdapterView.OnItemClickListener {
    final LobbyScreen screen;

    LobbySketchItemClickListener(LobbyScreen screen) {
        this.screen = screen;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Audio.playVariation(R.raw.click);
        // Each row is a HashMap whose values are cast to Integer, String or Float, so a missing
        // numeric key throws when it is unboxed.
        HashMap item = (HashMap)screen.avatarAdapter.getItem(position);
        Bundle bundle = new Bundle();
        bundle.putInt("id", (Integer)item.get("id"));
        bundle.putString("word", (String)item.get("word"));
        bundle.putFloat("score", (Float)item.get("score"));
        bundle.putString("playerName", (String)item.get("playerName"));
        bundle.putInt("playerId", (Integer)item.get("playerId"));
        bundle.putInt("playerRevision", (Integer)item.get("playerRevision"));
        screen.showDialogWithArgs(7, bundle);
    }
}
