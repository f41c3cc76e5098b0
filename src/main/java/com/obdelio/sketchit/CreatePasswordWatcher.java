package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Saves the password typed into the create-chat-room form, so the form is filled with it the next time.
 */
class CreatePasswordWatcher implements TextWatcher {

    final LobbyScreen lobby;

    CreatePasswordWatcher(LobbyScreen lobbyScreen) {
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
        editor.putString("createchat_password", s.toString());
        editor.commit();
    }

}
