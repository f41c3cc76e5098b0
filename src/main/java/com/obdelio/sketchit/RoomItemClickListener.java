/*
 * Handles taps in the chat room list whose adapter the dialog 14 cancel handler tears down. A room
 * RoomManager already tracks is selected on tab page 1, and then cardLoader is dismissed and
 * dialog 14 removed. A room with permissions 1 owned by someone else opens dialog 23 with its id
 * and name. Any other room is sent as message 5888 with an empty string.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.PolarisMultiplayerActivity;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.util.HashMap;

class RoomItemClickListener implements AdapterView.OnItemClickListener {
  final LobbyScreen screen;
    
  RoomItemClickListener(LobbyScreen screen) {
    this.screen = screen;
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
    Audio.playVariation(R.raw.click);
    HashMap<String, Object> room = (HashMap<String, Object>) screen.chatRoomAdapter.getItem(position);
    if (RoomManager.getRooms().containsKey((Integer) room.get("id"))) {
      screen.chatCommands.selectItemById(1, ((Integer) room.get("id")).intValue());
      // cardLoader must be non-null here; the dialog 14 cancel handler sets it to null.
      screen.cardLoader.dismiss();
      screen.removeDialog(14);
    }
    else if (((Integer) room.get("permissions")).intValue() == 1 && ((Integer) room.get("owner")).intValue() != PolarisMultiplayerActivity.playerId) {
      if (((Integer) room.get("permissions")).intValue() == 1) {
        Bundle args = new Bundle();
        args.putInt("id", (Integer) room.get("id"));
        args.putString("name", (String) room.get("name"));
        screen.showDialogWithArgs(23, args);
      }
    }
    else {
      GenericMessage msg = new GenericMessage((short) 5888);
      msg.putInt((Integer) room.get("id"));
      msg.putString("");
      PolarisNet.sendPacket(msg);
    }
  }
}
