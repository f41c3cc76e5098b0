/*
 * Keeps the lobby's autoScroll flag on while a list is fully visible or scrolled near its end, and
 * turns it off when the user has scrolled back further.
 */
package com.obdelio.sketchit;

import android.widget.AbsListView;

class LobbyScrollListener implements AbsListView.OnScrollListener {
    final LobbyScreen lobbyScreen;

    LobbyScrollListener(LobbyScreen lobbyScreen) {
        this.lobbyScreen = lobbyScreen;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The flag is off only when items are visible, not all of them fit on screen, and the end
        // of the visible range is more than three short of the total. For example, first 10, 5
        // visible and 20 total gives 15 < 17, so off; first 12 gives 17 < 17, so on.
        if (visibleItemCount != 0 && visibleItemCount != totalItemCount && firstVisibleItem + visibleItemCount < (totalItemCount - 3))
            lobbyScreen.autoScroll = false;
        else
            lobbyScreen.autoScroll = true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
