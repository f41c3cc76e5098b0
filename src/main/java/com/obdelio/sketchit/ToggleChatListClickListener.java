/*
 * Each click swaps the lobby between showing the conversation list and showing the leaderboard
 * list. The send button's background changes to match the list that is now visible.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class ToggleChatListClickListener implements View.OnClickListener {
    final LobbyScreen screen;

    ToggleChatListClickListener(final LobbyScreen lobby) {
        screen = lobby;
    }

    @Override
    public void onClick(View arg0) {
        Audio.playVariation(R.raw.click);
        // The test is only for GONE, so a conversation list that is merely INVISIBLE counts as
        // shown, and the click switches to the leaderboard.
        if (screen.conversationList.getVisibility() == View.GONE) {
            screen.conversationList.setVisibility(View.VISIBLE);
            screen.leaderboardList.setVisibility(View.GONE);
            // The padding is read before setBackgroundResource and restored afterwards, because a
            // new background drawable can replace the view's padding with its own.
            int padBottom = screen.sendButton.getPaddingBottom();
            int padTop = screen.sendButton.getPaddingTop();
            int padRight = screen.sendButton.getPaddingRight();
            int padLeft = screen.sendButton.getPaddingLeft();
            screen.sendButton.setBackgroundResource(R.drawable.btn_switch_chat);
            screen.sendButton.setPadding(padLeft, padTop, padRight, padBottom);
        } else {
            screen.conversationList.setVisibility(View.GONE);
            screen.leaderboardList.setVisibility(View.VISIBLE);
            screen.sendButton.setBackgroundResource(R.drawable.btn_switch_playerlist);
        }
    }
}
