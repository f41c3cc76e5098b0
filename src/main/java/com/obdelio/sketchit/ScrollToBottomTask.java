/*
 * Smoothly scrolls the lobby's conversation list using the adapter's count as the target position.
 * Any exception is ignored.
 */
package com.obdelio.sketchit;

class ScrollToBottomTask implements Runnable {

    final LobbyScreen lobby;

    ScrollToBottomTask(LobbyScreen lobby1) {
        lobby = lobby1;
    }

    @Override
    public void run() {
        try {
            lobby.conversationList.smoothScrollToPosition(lobby.adapter.getCount());
        } catch (Exception e) { }
    }
}
