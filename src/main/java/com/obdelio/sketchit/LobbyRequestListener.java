/*
 * Passes the room settings from each async request to the lobby screen's sendRoomSettings; the
 * Result argument is not used.
 */
package com.obdelio.sketchit;

import vendor.service.async.AsyncHelper;
import vendor.service.async.Result;
import vendor.service.async.RoomSettings;

class LobbyRequestListener implements AsyncHelper.RequestListener {
    final LobbyScreen screen;

    LobbyRequestListener(LobbyScreen lobbyScreen) {
        this.screen = lobbyScreen;
    }

    @Override
    public void onRequest(RoomSettings roomSettings, Result result) {
        this.screen.sendRoomSettings(roomSettings);
    }
}
