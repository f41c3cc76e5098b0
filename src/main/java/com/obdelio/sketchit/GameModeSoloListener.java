/*
 * Stores game mode 0 under creategame_mode when its button becomes checked; unchecking writes
 * nothing. CreateGameClickListener also uses 0 when nothing was ever stored.
 */
package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class GameModeSoloListener implements CompoundButton.OnCheckedChangeListener {

    final LobbyScreen lobby;

    GameModeSoloListener(LobbyScreen lobbyScreen) {
        lobby = lobbyScreen;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(lobby.getBaseContext()).edit();
            editor.putInt("creategame_mode", 0);
            editor.commit();
        }
    }

}
