package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

/**
 * Sends the text from the profile chat input field as a private message to the viewed player.
 */
class SearchClickListener implements View.OnClickListener {

    final LobbyScreen lobby;

    SearchClickListener(LobbyScreen lobbyScreen) {
        lobby = lobbyScreen;
    }

    @Override
    public void onClick(View view) {
        Audio.playVariation(R.raw.click);
        String searchTxt = lobby.chatPanel.chatInput.getText().toString();
        lobby.sendChatMessage2(searchTxt);
    }

}
