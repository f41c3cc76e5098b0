package com.obdelio.sketchit;

/**
 * Saves the room name typed into the create-game form, so the form is filled with it the next time.
 */
class GameNameWatcher extends FormFieldWatcher {

    GameNameWatcher(LobbyScreen lobbyScreen) {
        // The create-game form must read the room name from this same key.
        super(lobbyScreen, "creategame_name");
    }
}
