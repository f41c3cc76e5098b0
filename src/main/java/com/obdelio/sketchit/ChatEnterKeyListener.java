/*
 * When the Enter key goes down, plays the click sound and passes the text of the chat EditText to
 * LobbyScreen.sendChatMessage2.
 */
package com.obdelio.sketchit;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.obdelio.engine.polaris2d.Audio;

class ChatEnterKeyListener implements View.OnKeyListener {

    final LobbyScreen lobby;

    ChatEnterKeyListener(LobbyScreen lobbyScreen) {
        lobby = lobbyScreen;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            Audio.playVariation(R.raw.click);
            String chatTxt = ((EditText)view).getText().toString();
            lobby.sendChatMessage2(chatTxt);
            
            // Returning true consumes the key. Any other key, and the Enter key-up, returns false,
            // so the view handles it as usual.
            return true;
        }
        return false;
    }

}
