package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obdelio.engine.polaris2d.Audio;

import java.util.HashMap;

/**
 * listener for when an item in the lobby list is clicked; opens a dialog with the
 * entry's word, score and player details
 */
class LobbyItemClickListener implements AdapterView.OnItemClickListener {

    final LobbyScreen lobby;

    LobbyItemClickListener(LobbyScreen lobbyScreen) {
        lobby = lobbyScreen;
    }

    /**
     * @param adapterView - the adapter
     * @param view - the view clicked
     * @param i - index
     * @param l - row id
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Audio.playVariation(R.raw.click);

        // The clicked row is looked up by position in the chat list view, not by the row id.
        HashMap<String, Object> map = (HashMap<String, Object>) lobby.chatPanel.chatListView.getItem(i);

        Bundle args = new Bundle();
        args.putInt("id", (Integer)map.get("id"));
        args.putString("word", (String)map.get("word"));
        args.putFloat("score", (Float)map.get("score"));
        args.putString("playerName", (String)map.get("playerName"));
        args.putInt("playerId", (Integer)map.get("playerId"));
        args.putInt("playerRevision", (Integer)map.get("playerRevision"));
        args.putInt("playerReputation", (Integer)map.get("playerReputation"));

        lobby.showDialogWithArgs(7, args);
    }
}
