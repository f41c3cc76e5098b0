/*
 * Opens LobbyScreen dialog 16 for the given user, adding the id and name of the room now selected
 * in chatCommands.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class LobbyRoomJoinClickListener implements View.OnClickListener {
    final LobbyScreen screen;
    final int id;
    final String name;

    /**
     * The userId argument is kept as id and goes into the bundle under the "id" key.
     */
    LobbyRoomJoinClickListener(LobbyScreen screen, int userId, String name) {
        this.screen = screen;
        this.id = userId;
        this.name = name;
    }

    public void onClick(View v) {
        Audio.playVariation(R.raw.click);
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putString("name", name);
        // The room is the one selected on the Chat page (page 1) of chatCommands.
        bundle.putInt("roomId", RoomManager.getRoom(screen.chatCommands.getSelectedId(1)).id);
        // Looks the room up a second time; getRoom must return a room for that selection, or this
        // throws.
        bundle.putString("roomName", RoomManager.getRoom(screen.chatCommands.getSelectedId(1)).getName());
        screen.showDialogWithArgs(16, bundle);
    }
}
