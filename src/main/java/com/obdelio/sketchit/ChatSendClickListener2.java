/*
 * Plays a click sound, then passes the chat input's current text, unchanged and possibly empty, to
 * the lobby's sendChatMessage.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class ChatSendClickListener2 implements View.OnClickListener {

    final LobbyScreen lobby;

    ChatSendClickListener2(LobbyScreen lobby1) {
        lobby = lobby1;
    }

    @Override
    public void onClick(View v) {
        Audio.playVariation(R.raw.click);
        String message = lobby.chatInput.getText().toString();
        lobby.sendChatMessage(message);
    }
}
