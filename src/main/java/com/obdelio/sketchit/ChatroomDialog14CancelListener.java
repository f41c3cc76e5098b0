/*
 * Cancel handler for the lobby's dialog 14: it drops the chat room list state held on the
 * LobbyScreen, detaches the list's adapter, then dismisses the dialog and calls removeDialog(14).
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;
import android.widget.ListView;

class ChatroomDialog14CancelListener implements DialogInterface.OnCancelListener {
  final LobbyScreen screen;
    
  ChatroomDialog14CancelListener(LobbyScreen screen) {
    this.screen = screen;
  }
  
  @Override
  public void onCancel(DialogInterface dialog) {
    screen.cardLoader = null;
    ((ListView)screen.createRoomView.findViewById(R.id.chatroomListView)).setAdapter(null);
    screen.chatRoomAdapter = null;
    screen.chatRooms = null;
    dialog.dismiss();
    screen.removeDialog(14);
  }
}
