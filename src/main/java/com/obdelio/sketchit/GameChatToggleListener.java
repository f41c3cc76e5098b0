/*
 * Each click plays the click sound and swaps the game screen between its chat list and its player
 * list. If the chat list is hidden, it is shown, the player list is hidden and the switch button
 * gets the chat background. Otherwise the reverse happens and the button gets the player-list
 * background.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class GameChatToggleListener implements View.OnClickListener {
    final GameScreen screen;

    GameChatToggleListener(GameScreen gameScreen) {
        this.screen = gameScreen;
    }

    @Override
    public void onClick(View view) {
        Audio.playVariation(R.raw.click);
        if (this.screen.chatListView.getVisibility() == View.GONE) {
            this.screen.chatListView.setVisibility(View.VISIBLE);
            this.screen.playerListView.setVisibility(View.GONE);
            this.screen.switchChatButton.setBackgroundResource(R.drawable.btn_switch_chat);
            return;
        }
        this.screen.chatListView.setVisibility(View.GONE);
        this.screen.playerListView.setVisibility(View.VISIBLE);
        this.screen.switchChatButton.setBackgroundResource(R.drawable.btn_switch_playerlist);
    }
}
