/*
 * Handles clicks on game room rows as a GameRoomListAdapter subclass, reading room maps from
 * screen.blockedAdapter by index. A full room is ignored. A room with permissions 1 that the
 * player does not own opens dialog 23, and any other room sends message 5393. A view without a
 * holder tag sends message 5395 instead. Any exception thrown along the way is caught and printed.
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

class RoomClickListener extends GameRoomListAdapter {
  final LobbyScreen screen;
    
  RoomClickListener(LobbyScreen screen, ArrayList rooms, Context context) {
    super(rooms, context);
    this.screen = screen;
  }
  
  @Override
  public void onClick(View v) {
    try {
      Audio.playVariation(R.raw.click);
      // Views tagged with a GameRoomViewHolder carry the room index on their info button's tag;
      // other views carry the index directly as an Integer tag.
      if (v.getTag() instanceof GameRoomListAdapter.GameRoomViewHolder) {
        int infoIndex = ((Integer) ((GameRoomListAdapter.GameRoomViewHolder) v.getTag()).infoButton.getTag()).intValue();
        HashMap<String, Object> game = (HashMap<String, Object>) screen.blockedAdapter.getItem(infoIndex);
        
        // String.matches treats maxPlayers as a regular expression, so for digit strings such as
        // "8" and "8" the room counts as full and the click does nothing.
        if (((String) game.get("numPlayers")).matches((String) game.get("maxPlayers")))
          // Sorry, game is already full.
           return;
        else if (((Integer) game.get("permissions")).intValue() == 1 && ((Integer) game.get("owner")).intValue() != PolarisMultiplayerActivity.playerId) {
          // Dialog 23 receives the room id, its name and a game_room flag set to true.
          Bundle args = new Bundle();
          args.putInt("id", (Integer) game.get("id"));
          args.putString("name", (String) game.get("name"));
          args.putBoolean("game_room", true);
          screen.showDialogWithArgs(23, args);
        }
        else {
          GenericMessage msg = new GenericMessage((short) 5393);
          msg.putInt((Integer) game.get("id"));
          msg.putString("");
          PolarisNet.sendPacket(msg);
        }
      }
      else {
        int position = ((Integer) v.getTag()).intValue();
        HashMap<String, Object> game = (HashMap<String, Object>) screen.blockedAdapter.getItem(position);
        if (game != null) {
          GenericMessage msg = new GenericMessage((short) 5395);
          msg.putInt((Integer) game.get("id"));
          PolarisNet.sendPacket(msg);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
