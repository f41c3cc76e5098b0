/*
 * On a tap in the game screen's sketches list, copies the chosen row's id, word, score and player
 * fields into a bundle and shows dialog 20 with it.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obdelio.engine.polaris2d.Audio;

import java.util.HashMap;

class WordItemClickListener implements AdapterView.OnItemClickListener {

    final GameScreen gameScreen;

    WordItemClickListener(GameScreen gameScreen1) {
        gameScreen = gameScreen1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Audio.playVariation(R.raw.click);
        // Each value is cast and unboxed, so every row map must hold all seven keys with these
        // types: Integer, String, Float, String and three Integers. Otherwise the click throws.
        HashMap<String,Object> wordItem = (HashMap<String,Object>) gameScreen.profileState.sketchesAdapter.getItem(position);
        Bundle args = new Bundle();
        args.putInt("id", (Integer) wordItem.get("id"));
        args.putString("word", (String) wordItem.get("word"));
        args.putFloat("score", (Float) wordItem.get("score"));
        args.putString("playerName", (String) wordItem.get("playerName"));
        args.putInt("playerId", (Integer) wordItem.get("playerId"));
        args.putInt("playerRevision", (Integer) wordItem.get("playerRevision"));
        args.putInt("playerReputation", (Integer) wordItem.get("playerReputation"));
        gameScreen.showDialogWithArgs(20, args);
    }
}
