package com.obdelio.sketchit;

/**
 * Saves the message of the day typed into the create-chat-room form, so the form is filled with it the next time.
 */
class CreateMotdWatcher extends FormFieldWatcher {

    CreateMotdWatcher(LobbyScreen lobbyScreen) {
        // The form must read its message of the day from this same key.
        super(lobbyScreen, "createchat_motd");
    }
}
