/*
 * Sends the chat input's text through the LobbyScreen when the keyboard reports an enter key press
 * or a send action.
 */
package com.obdelio.sketchit;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.obdelio.engine.polaris2d.Audio;

class LobbySearchEditorActionListener implements TextView.OnEditorActionListener {
    final LobbyScreen screen;

    LobbySearchEditorActionListener(LobbyScreen screen) {
        this.screen = screen;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_NULL arrives with the enter key's event; checking ACTION_DOWN keeps the key-up from
        // sending the text a second time.
        if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN) {
            Audio.playVariation(R.raw.click);
            String text = screen.chatInput.getText().toString();
            screen.sendChatMessage(text);
        }
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            Audio.playVariation(R.raw.click);
            String text = screen.chatInput.getText().toString();
            screen.sendChatMessage(text);
        }
        // Returning true for every action marks it handled, so the keyboard does no default
        // handling.
        return true;
    }
}
