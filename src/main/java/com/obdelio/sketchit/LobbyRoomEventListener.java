/*
 * Switches which views on the LobbyScreen are visible as the lobby's TabPagerController changes
 * page or tab. Pages 0 and 2 each show one of three lists chosen by the selected tab id. Page 1 is
 * the chat page: a selected room id loads that room's messages and players from RoomManager into
 * fresh adapters stored on the screen. Tapping the item with id -1 on page 1 or page 2 opens
 * dialog 14 or dialog 27.
 */
package com.obdelio.sketchit;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class LobbyRoomEventListener implements TabPagerController.TabSelectionListener {
  final LobbyScreen screen;
    
  LobbyRoomEventListener(LobbyScreen screen) {
    this.screen = screen;
  }
  
  @Override
  public void onPageChanged(TabPagerController.TabPage page) {
    switch (page.getId()) {
    case 0:
      // Selected ids 0, 1 and 2 each show one list and hide the other two; any other id leaves the
      // lists as they are.
      switch (page.getSelectedId()) {
      case 0:
        ((ListView)screen.findViewById(R.id.notificationsListView)).setVisibility(View.VISIBLE);
        ((ListView)screen.findViewById(R.id.streamListView)).setVisibility(View.GONE);
        ((ListView)screen.findViewById(R.id.friendStreamListView)).setVisibility(View.GONE);
        break;
      case 1:
        ((ListView)screen.findViewById(R.id.notificationsListView)).setVisibility(View.GONE);
        ((ListView)screen.findViewById(R.id.streamListView)).setVisibility(View.VISIBLE);
        ((ListView)screen.findViewById(R.id.friendStreamListView)).setVisibility(View.GONE);
        break;
      case 2:
        ((ListView)screen.findViewById(R.id.notificationsListView)).setVisibility(View.GONE);
        ((ListView)screen.findViewById(R.id.streamListView)).setVisibility(View.GONE);
        ((ListView)screen.findViewById(R.id.friendStreamListView)).setVisibility(View.VISIBLE);
        break;
      }
      break;
    case 1:
      switch (page.getSelectedId()) {
      // This case hides the conversation, text input and chat buttons, and removes the player list
      // and post button from layout.
      case Integer.MIN_VALUE:
        ((ListView)screen.findViewById(R.id.conversationListView)).setVisibility(View.INVISIBLE);
        ((ListView)screen.findViewById(R.id.playerListView)).setVisibility(View.GONE);
        ((EditText)screen.findViewById(R.id.chatEditText)).setVisibility(View.INVISIBLE);
        ((Button)screen.findViewById(R.id.buttonSendChat)).setVisibility(View.INVISIBLE);
        ((Button)screen.findViewById(R.id.buttonPost)).setVisibility(View.GONE);
        // The switch-chat button can be absent, as the null test further down shows; the resulting
        // exception is swallowed.
        try {
          ((Button)screen.findViewById(R.id.buttonSwitchChat)).setVisibility(View.INVISIBLE);
        } catch (Exception ex) {
          // Do nothing
        }
        ((Button)screen.findViewById(R.id.buttonInfoChat)).setVisibility(View.INVISIBLE);
        break;
      // Any other selected id is used as a RoomManager room id.
      default:
        ((ListView)screen.findViewById(R.id.conversationListView)).setVisibility(View.VISIBLE);
        // When the switch-chat button exists the player list is kept hidden; without that button
        // the list is shown alongside the conversation.
        if (screen.findViewById(R.id.buttonSwitchChat) != null) {
          ((ListView)screen.findViewById(R.id.playerListView)).setVisibility(View.GONE);
        } else {
          ((ListView)screen.findViewById(R.id.playerListView)).setVisibility(View.VISIBLE);
        }
        try {
          ((Button)screen.findViewById(R.id.buttonSwitchChat)).setBackgroundResource(R.drawable.btn_switch_chat);
        } catch (Exception ex) {
          // Do nothing
        }
        try {
          ((Button)screen.findViewById(R.id.buttonSwitchChat)).setVisibility(View.VISIBLE);
        } catch (Exception ex) {
          // Do nothing
        }
        ((EditText)screen.findViewById(R.id.chatEditText)).setVisibility(View.VISIBLE);
        ((Button)screen.findViewById(R.id.buttonSendChat)).setVisibility(View.VISIBLE);
        // Post is offered only when the premiumArtExhibition attribute is 1 and the room is
        // public; for an id unknown to RoomManager, getRoom returns a non-public placeholder, so
        // the button stays gone.
        if (PolarisNet.getAttributeValueInteger("premiumArtExhibition", 0) == 1 && RoomManager.getRoom(page.getSelectedId()).isPublic()) {
          ((Button)screen.findViewById(R.id.buttonPost)).setVisibility(View.VISIBLE);
        } else {
          ((Button)screen.findViewById(R.id.buttonPost)).setVisibility(View.GONE);
        }
        ((Button)screen.findViewById(R.id.buttonInfoChat)).setVisibility(View.VISIBLE);
        // For a known room RoomManager hands over the room's own message list rather than a copy;
        // an unknown id yields a new empty list.
        screen.adapter = new ChatListAdapter(RoomManager.getMessages(page.getSelectedId()), screen);
        ((ListView)screen.findViewById(R.id.conversationListView)).setAdapter(screen.adapter);
        screen.refreshMessages();
        // Likewise the player adapter gets the room's own player list, which updatePlayer keeps
        // ordered by rank.
        screen.newsAdapter = new PlayerListAdapter2(RoomManager.getPlayers(page.getSelectedId()), screen);
        ((ListView)screen.findViewById(R.id.playerListView)).setAdapter(screen.newsAdapter);
        screen.newsAdapter.notifyDataSetChanged();
        // Calls setItemHighlighted with false for this room's item on page 1 once its contents are
        // on screen.
        screen.chatCommands.setItemHighlighted(1, page.getSelectedId(), false);
      }
      break;
    case 2:
      // Ids 1, 2 and 3 show the official, custom or private game room list; other ids change
      // nothing.
      switch (page.getSelectedId()) {
      case 1:
        ((ListView)screen.findViewById(R.id.officialGameRoomListView)).setVisibility(View.VISIBLE);
        ((ListView)screen.findViewById(R.id.customGameRoomListView)).setVisibility(View.GONE);
        ((ListView)screen.findViewById(R.id.privateGameRoomListView)).setVisibility(View.GONE);
        break;
      case 2:
        ((ListView)screen.findViewById(R.id.officialGameRoomListView)).setVisibility(View.GONE);
        ((ListView)screen.findViewById(R.id.customGameRoomListView)).setVisibility(View.VISIBLE);
        ((ListView)screen.findViewById(R.id.privateGameRoomListView)).setVisibility(View.GONE);
        break;
      case 3:
        ((ListView)screen.findViewById(R.id.officialGameRoomListView)).setVisibility(View.GONE);
        ((ListView)screen.findViewById(R.id.customGameRoomListView)).setVisibility(View.GONE);
        ((ListView)screen.findViewById(R.id.privateGameRoomListView)).setVisibility(View.VISIBLE);
        break;
      }
      break;
    }
  }
  
  @Override
  public boolean onItemSelected(TabPagerController.TabPage page, TabPagerController.TabItem item) {
    // Item id -1 opens dialog 14 on page 1 and dialog 27 on page 2; the method returns false in
    // every case.
    if (page.getId() == 1 && item.getId() == -1) {
      screen.showDialog(14);
    }
    if (page.getId() == 2 && item.getId() == -1) {
      screen.showDialog(27);
    }
    return false;
  }
}
