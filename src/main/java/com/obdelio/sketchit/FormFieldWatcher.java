package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Saves what is typed into a field of a create form under its preference key, so the form is filled
 * with it the next time.
 */
class FormFieldWatcher implements TextWatcher {

    final LobbyScreen lobby;

    final String key;

    FormFieldWatcher(LobbyScreen lobbyScreen, String key) {
        lobby = lobbyScreen;
        this.key = key;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every change, so each keystroke rewrites the preference.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(lobby.getBaseContext()).edit();
        // An emptied field stores "" rather than removing the key.
        editor.putString(key, s.toString());
        // commit writes before returning.
        editor.commit();
    }
}
