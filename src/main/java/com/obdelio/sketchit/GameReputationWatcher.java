package com.obdelio.sketchit;

/**
 * Saves the minimum reputation typed into the create-game form, so the form is filled with it the next time.
 */
class GameReputationWatcher extends FormFieldWatcher {

    GameReputationWatcher(LobbyScreen lobbyScreen) {
        // The create-game form must read the minimum reputation from this same key.
        super(lobbyScreen, "creategame_reputation");
    }
}
