/*
 * Stores game mode 1 under creategame_mode when its button becomes checked; unchecking writes
 * nothing. CreateGameClickListener reads this value, with a default of 0, when it sends the
 * request.
 */
package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class GameModeMultiListener implements CompoundButton.OnCheckedChangeListener {

    final LobbyScreen lobby;

    GameModeMultiListener(LobbyScreen lobbyScreen) {
        lobby = lobbyScreen;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(lobby.getBaseContext()).edit();
            editor.putInt("creategame_mode", 1);
            editor.commit();
        }
    }

}
