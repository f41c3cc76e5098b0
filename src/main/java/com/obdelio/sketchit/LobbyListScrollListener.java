/*
 * Switches the list's transcript mode as it scrolls. When more than one row is visible but not all
 * of them, auto-scrolling is turned off; otherwise new rows always scroll into view.
 */
package com.obdelio.sketchit;

import android.widget.AbsListView;

class LobbyListScrollListener extends java.lang.Object implements AbsListView.OnScrollListener {
    
    final LobbyScreen lobby;

    LobbyListScrollListener (LobbyScreen lobby) {
        super();
        this.lobby = lobby;
    }

    public void onScroll (AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        // For example, 5 of 20 rows visible disables it, while 8 of 8 turns it on.
        if(visibleCount > 1 && visibleCount != totalCount)
        {
            if(view.getTranscriptMode() != AbsListView.TRANSCRIPT_MODE_DISABLED)
                view.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        } else {
            if(view.getTranscriptMode() != AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL)
                view.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        }
    }

    public void onScrollStateChanged (AbsListView view, int scrollState) {
    }
}
