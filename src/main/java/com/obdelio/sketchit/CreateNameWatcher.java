package com.obdelio.sketchit;

/**
 * Saves the room name typed into the create-chat-room form, so the form is filled with it the next time.
 */
class CreateNameWatcher extends FormFieldWatcher {

    CreateNameWatcher(LobbyScreen lobbyScreen) {
        // The form must read its room name from this same key.
        super(lobbyScreen, "createchat_name");
    }
}
