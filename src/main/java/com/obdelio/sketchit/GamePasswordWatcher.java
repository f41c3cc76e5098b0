package com.obdelio.sketchit;

/**
 * Saves the password typed into the create-game form, so the form is filled with it the next time.
 */
class GamePasswordWatcher extends FormFieldWatcher {

    GamePasswordWatcher(LobbyScreen lobbyScreen) {
        // The create-game form must read the password from this same key.
        super(lobbyScreen, "creategame_password");
    }
}
