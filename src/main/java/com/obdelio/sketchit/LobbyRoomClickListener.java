/*
 * Reacts to clicks inside game room list rows, building rows through GameRoomListAdapter and
 * looking rooms up in the LobbyScreen's friendsAdapter. A click on a view tagged with a
 * GameRoomViewHolder is a join attempt. A full room shows a toast. A room with permissions 1 owned
 * by another player opens dialog 23. Any other room sends a type 5393 message. A click on any
 * other view must carry its position as an Integer tag and sends a type 5395 message with the room
 * id.
 */
package com.obdelio.sketchit;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.PolarisMultiplayerActivity;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * Handles clicks on game room list entries
 *
 */
class LobbyRoomClickListener extends GameRoomListAdapter {
	final LobbyScreen screen;

	LobbyRoomClickListener(LobbyScreen screen, ArrayList games, Context context) {
		super(games, context);
		this.screen = screen;
	}

    @Override
    public void onClick(View v) {
        try {
            Audio.playVariation(R.raw.click);
            if (v.getTag() instanceof GameRoomViewHolder) {
                // The row position is read from the holder's infoButton tag, not from the row view
                // itself.
                int position = ((Integer) ((GameRoomViewHolder)v.getTag()).infoButton.getTag());
                HashMap<String, Object> room = (HashMap<String, Object>) screen.friendsAdapter.getItem(position);
                // matches treats maxPlayers as a regular expression; for plain digit strings it
                // acts as equality, so "4" against "4" counts as full.
                if (!((String) room.get("numPlayers")).matches((String) room.get("maxPlayers"))) {
                    if (((Integer) room.get("permissions")).intValue() == 1 && ((Integer) room.get("owner")).intValue() != PolarisMultiplayerActivity.playerId) {
                        Bundle args = new Bundle();
                        args.putInt("id", (Integer) room.get("id"));
                        args.putString("name", (String) room.get("name"));
                        args.putBoolean("game_room", true);
                        screen.showDialogWithArgs(23, args);
                    } else {
                        GenericMessage request = new GenericMessage((short)5393);
                        request.putInt((Integer) room.get("id"));
                        // In this branch the join request carries an empty string after the room
                        // id.
                        request.putString("");
                        PolarisNet.sendPacket(request);
                    }
                } else {
                    Toast.makeText(v.getContext(), v.getContext().getText(R.string.joinRoomFull), Toast.LENGTH_LONG).show();
                }
            } else {
                HashMap<String, Object> room = (HashMap<String, Object>) screen.friendsAdapter.getItem((Integer) v.getTag());
                if (room != null) {
                    GenericMessage request = new GenericMessage((short) 5395);
                    request.putInt((Integer) room.get("id"));
                    PolarisNet.sendPacket(request);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing key or a cast mismatch, is printed and the click is
            // dropped.
            e.printStackTrace();
        }
    }

}
