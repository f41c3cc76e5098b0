package com.obdelio.sketchit;

/**
 * Saves the message of the day typed into the create-game form, so the form is filled with it the next time.
 */
class GameMotdWatcher extends FormFieldWatcher {

    GameMotdWatcher(LobbyScreen lobbyScreen) {
        // The create-game form must read its message of the day from this same key.
        super(lobbyScreen, "creategame_motd");
    }
}
