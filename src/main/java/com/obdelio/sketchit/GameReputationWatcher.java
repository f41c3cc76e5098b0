package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Saves the minimum reputation typed into the create-game form, so the form is filled with it the next time.
 */
class GameReputationWatcher implements TextWatcher {

    final LobbyScreen lobby;

    GameReputationWatcher(LobbyScreen lobbyScreen) {
        lobby = lobbyScreen;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(lobby.getBaseContext()).edit();
        editor.putString("creategame_reputation", s.toString());
        editor.commit();
    }

}
