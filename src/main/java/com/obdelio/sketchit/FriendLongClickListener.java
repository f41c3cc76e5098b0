/*
 * On a long press in the friends list, builds a quick action menu for that player whose items
 * depend on the player's friend status. A friend gets remove, pending_you gets accept and deny,
 * and pending_other gets cancel. In English the player's name follows the action text, and in
 * other languages it comes first. The player id is stored as the menu's payload, and
 * FriendRequestActionListener receives the chosen item.
 */
package com.obdelio.sketchit;

import android.view.View;
import android.widget.AdapterView;

import com.obdelio.engine.quickactions.ActionItem;
import com.obdelio.engine.quickactions.QuickAction;

import java.util.HashMap;

class FriendLongClickListener implements AdapterView.OnItemLongClickListener {

    final LobbyScreen lobby;

    FriendLongClickListener(LobbyScreen lobby1) {
        lobby = lobby1;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // The rows come from the lobby's aboutAdapter as maps holding name, id and friendStatus.
        HashMap<String,Object> player = (HashMap<String,Object>) lobby.aboutAdapter.getItem(position);

        final ActionItem acceptItem;
        final ActionItem denyItem;
        final ActionItem cancelItem;
        final ActionItem removeItem;
            // Item ids 0 to 3 mark accept, deny, cancel and remove.
            if(SessionManager.isEnglish()) {
                // In English the quoted name follows the action, as in: Remove "X".
                acceptItem = new ActionItem(0, lobby.getString(R.string.acceptFriendRequestButton) + " \"" + (String) player.get("name") + "\"", null);
                denyItem = new ActionItem(1, lobby.getString(R.string.denyFriendRequestButton) + " \"" + (String) player.get("name") + "\"", null);
                cancelItem = new ActionItem(2, lobby.getString(R.string.cancelFriendRequestButton) + " \"" + (String) player.get("name") + "\"", null);
                removeItem = new ActionItem(3, lobby.getString(R.string.removeFriendButton) + " \"" + (String) player.get("name") + "\"", null);
            } else {
                acceptItem = new ActionItem(0, "\"" + (String) player.get("name") + "\" " + lobby.getString(R.string.acceptFriendRequestButton), null);
                denyItem = new ActionItem(1, "\"" + (String) player.get("name") + "\" " + lobby.getString(R.string.denyFriendRequestButton), null);
                cancelItem = new ActionItem(2, "\"" + (String) player.get("name") + "\" " + lobby.getString(R.string.cancelFriendRequestButton), null);
                removeItem = new ActionItem(3, "\"" + (String) player.get("name") + "\" " + lobby.getString(R.string.removeFriendButton), null);
            }
        QuickAction quick = new QuickAction(view.getContext(), 1);
        quick.payload = (Integer) player.get("id");

        // matches tests the whole string as a regular expression, so these plain words work as
        // exact comparisons. Any other status adds no item.
        if(((String)player.get("friendStatus")).matches("friend") ) {
            quick.addActionItem(removeItem);
        } else if(((String)player.get("friendStatus")).matches("pending_you") ) {
            quick.addActionItem(acceptItem);
            quick.addActionItem(denyItem);
        } else if(((String)player.get("friendStatus")).matches("pending_other") ) {
            quick.addActionItem(cancelItem);
        }

        quick.setOnActionItemClickListener(new FriendRequestActionListener(this));
        quick.showInsideDialog(view, lobby.friendsDialogView);

        // Returning false leaves the long press unconsumed, so the release can also be treated as
        // an item click.
        return false;
    }
}
