/*
 * Sends the chat box's current text through the game screen after a click sound; empty text is
 * passed on as it is, and the field is not cleared here.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class SubmitTextClickListener implements View.OnClickListener {
    final GameScreen screen;

    SubmitTextClickListener(GameScreen screen) {
        this.screen = screen;
    }

    public void onClick(View v) {
        Audio.playVariation(R.raw.click);
        String chattextsubmit = this.screen.chatEditText.getText().toString();
        this.screen.sendChatText(chattextsubmit);
    }
}
