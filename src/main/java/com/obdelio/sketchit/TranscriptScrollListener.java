/*
 * Keeps a list pinned to its newest entry only while the user is already at the bottom, by
 * switching the transcript mode as the list scrolls.
 */
package com.obdelio.sketchit;

import android.widget.AbsListView;

class TranscriptScrollListener implements AbsListView.OnScrollListener {

    final LobbyScreen lobby;

    TranscriptScrollListener(LobbyScreen lobbyScreen) {
        lobby = lobbyScreen;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With 50 items, first 40 and 10 visible reaches the end, so new items auto-scroll. First
        // 30 leaves the bottom hidden, and mode 0, the disabled mode, stops auto-scrolling.
        if (visibleItemCount == 0 || visibleItemCount == totalItemCount || firstVisibleItem + visibleItemCount == totalItemCount) {
            if (view.getTranscriptMode() != AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
                view.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }
        } else if (view.getTranscriptMode() != 0) {
            view.setTranscriptMode(0);
        }
    }

}
