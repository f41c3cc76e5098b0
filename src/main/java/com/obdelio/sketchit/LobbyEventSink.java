/*
 * An async event listener that holds the lobby screen and declares no methods of its own.
 */
package com.obdelio.sketchit;

import vendor.service.async.AsyncHelper;

class LobbyEventSink implements AsyncHelper.EventListener {
    final LobbyScreen screen;

    LobbyEventSink(LobbyScreen lobbyScreen) {
        this.screen = lobbyScreen;
    }
}
