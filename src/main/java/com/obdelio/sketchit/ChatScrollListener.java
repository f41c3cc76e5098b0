package com.obdelio.sketchit;

import android.widget.AbsListView;

/**
 * Switches the chat list between following new messages and holding still, depending on whether
 * the user has scrolled away.
 */
class ChatScrollListener implements AbsListView.OnScrollListener {

    final LobbyScreen lobby;

    ChatScrollListener(LobbyScreen lobby1) {
        lobby = lobby1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // When every row fits on screen, at most one row is visible, or the last row is in view,
        // new messages keep the view at the bottom. Otherwise auto-scroll is turned off so that
        // reading older messages is not interrupted.
        if(visibleItemCount == totalItemCount || visibleItemCount <= 1
                || firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Only sets the mode when it changes, because onScroll fires many times while a list
            // is scrolling.
            if(view.getTranscriptMode() != AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
                view.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }
        } else {
            if(view.getTranscriptMode() != AbsListView.TRANSCRIPT_MODE_DISABLED) {
                view.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
            }
        }
    }
}
