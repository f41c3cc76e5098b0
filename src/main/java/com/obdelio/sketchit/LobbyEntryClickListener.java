/*
 * On click, packs the room's id, name and description into a bundle under the keys id, name and
 * motd, then opens dialog 24 with it. The room is the one fixed at construction.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class LobbyEntryClickListener extends java.lang.Object implements View.OnClickListener {
    
    final LobbyScreen lobby;
    final RoomManager.Room entry;

    LobbyEntryClickListener (LobbyScreen lobby, RoomManager.Room entry) {
        super();
        this.lobby = lobby;
        this.entry = entry;
    }

    public void onClick (View v) {
        Audio.playVariation(R.raw.click);
        Bundle args = new Bundle();
        args.putInt("id", Integer.valueOf(entry.id));
        args.putString("name", entry.getName());
        args.putString("motd", entry.getDescription());
        lobby.showDialogWithArgs(24, args);
    }
}
