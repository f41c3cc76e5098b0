package com.obdelio.sketchit;

/**
 * Saves the password typed into the create-chat-room form, so the form is filled with it the next time.
 */
class CreatePasswordWatcher extends FormFieldWatcher {

    CreatePasswordWatcher(LobbyScreen lobbyScreen) {
        // The form must read its password from this same key.
        super(lobbyScreen, "createchat_password");
    }
}
