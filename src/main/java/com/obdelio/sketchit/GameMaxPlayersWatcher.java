package com.obdelio.sketchit;

/**
 * Saves the player limit typed into the create-game form, so the form is filled with it the next time.
 */
class GameMaxPlayersWatcher extends FormFieldWatcher {

    GameMaxPlayersWatcher(LobbyScreen lobbyScreen) {
        // The create-game form must read the player limit from this same key.
        super(lobbyScreen, "creategame_maxplayers");
    }
}
