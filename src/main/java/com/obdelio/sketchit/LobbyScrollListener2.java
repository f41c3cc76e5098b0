/*
 * Switches a lobby list between following new items and staying where it is, based on how many
 * rows are visible.
 */
package com.obdelio.sketchit;

import android.widget.AbsListView;

class LobbyScrollListener2 implements AbsListView.OnScrollListener {
    final LobbyScreen lobbyScreen;

    LobbyScrollListener2(LobbyScreen lobbyScreen) {
        this.lobbyScreen = lobbyScreen;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: 10 of 30 rows visible disables transcript mode; 5 of 5, or a single visible
        // row, sets ALWAYS_SCROLL so the list jumps to new items.
        if (visibleItemCount > 1 && visibleItemCount != totalItemCount) {
            if (view.getTranscriptMode() != view.TRANSCRIPT_MODE_DISABLED) {
                view.setTranscriptMode(view.TRANSCRIPT_MODE_DISABLED);
            }
        } else {
            if (view.getTranscriptMode() != view.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
                view.setTranscriptMode(view.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // not used
    }

}
