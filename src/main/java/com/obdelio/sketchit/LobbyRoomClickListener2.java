/*
 * Handles taps on lobby room rows, reusing GameRoomListAdapter but replacing its onClick. The row
 * position comes from one of two tag layouts, and the room data is read from
 * lobbyScreen.historyAdapter rather than from this adapter's own list. Depending on the tag and
 * the room's fields, a tap either opens a dialog or sends a packet to the server.
 */
package com.obdelio.sketchit;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.PolarisMultiplayerActivity;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.util.ArrayList;
import java.util.HashMap;

class LobbyRoomClickListener2 extends GameRoomListAdapter {
    final LobbyScreen lobbyScreen;

    LobbyRoomClickListener2(LobbyScreen screen, ArrayList games, Context context) {
        super(games, context);
        lobbyScreen = screen;
    }

    @Override
    public void onClick(View v) {
        try {
            Audio.playVariation(R.raw.click);

            // A GameRoomViewHolder tag means the position is an Integer tag on its infoButton;
            // otherwise the view's own tag is that Integer.
            if (v.getTag() instanceof GameRoomViewHolder) {
                int position = ((Integer) ((GameRoomViewHolder)v.getTag()).infoButton.getTag()).intValue();
                @SuppressWarnings("unchecked")
                HashMap<String, Object> thisGame = (HashMap<String, Object>)lobbyScreen.historyAdapter.getItem(position);
                // rooms that are already full cannot be joined
                if (!((String)thisGame.get("numPlayers")).matches((String)thisGame.get("maxPlayers"))) {
                    // A room with permissions 1 owned by another player goes through dialog 23,
                    // which gets the room id and name with game_room set; the owner, or any other
                    // permissions value, sends packet 5393 with the id and an empty string.
                    if (((Integer)thisGame.get("permissions")).intValue() == 1 && ((Integer)thisGame.get("owner")).intValue() != PolarisMultiplayerActivity.playerId) {
                        Bundle args = new Bundle();
                        args.putInt("id", ((Integer)thisGame.get("id")).intValue());
                        args.putString("name", ((String)thisGame.get("name")));
                        args.putBoolean("game_room", true);
                        lobbyScreen.showDialogWithArgs(23, args);
                    } else {
                        GenericMessage packet = new GenericMessage((short)5393);
                        packet.putInt(((Integer)thisGame.get("id")).intValue());
                        packet.putString("");
                        PolarisNet.sendPacket(packet);
                    }
                }
            } else {
                int position = ((Integer)v.getTag()).intValue();

                @SuppressWarnings("unchecked")
                HashMap<String, Object> thisGame = (HashMap<String, Object>)lobbyScreen.historyAdapter.getItem(position);
                if (thisGame != null) {
                    GenericMessage packet = new GenericMessage((short)5395);
                    packet.putInt(((Integer)thisGame.get("id")).intValue());
                    PolarisNet.sendPacket(packet);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
