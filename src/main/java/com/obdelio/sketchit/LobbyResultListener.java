/*
 * On an async result, a failure sets the lobby screen's joinPending flag. A success hands the room
 * settings and the screen's resultCallback to its resultDispatcher and leaves the flag as it was.
 */
package com.obdelio.sketchit;

import vendor.service.async.AsyncHelper;
import vendor.service.async.Result;
import vendor.service.async.RoomSettings;

class LobbyResultListener implements AsyncHelper.ResultListener {
    final LobbyScreen screen;

    LobbyResultListener(LobbyScreen lobbyScreen) {
        this.screen = lobbyScreen;
    }

    @Override
    public void onResult(Result result, RoomSettings roomSettings) {
        if (result.isFailure()) {
            this.screen.joinPending = true;
        } else {
            this.screen.resultDispatcher.dispatch(roomSettings, this.screen.resultCallback);
        }
    }
}
