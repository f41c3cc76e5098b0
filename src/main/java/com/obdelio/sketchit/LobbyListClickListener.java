/*
 * Click handler on the lobby's notification list that tells row taps from other taps by the view's
 * tag. A row tap on a type 0 entry accepts the entry if it is unread, opens dialog 6 and sends
 * message 5509 with the entry's name. Rows of other types open dialog 9 and send 5637 with -1. Any
 * other tapped view declines the entry's request.
 */
package com.obdelio.sketchit;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.util.ArrayList;
import java.util.HashMap;

class LobbyListClickListener extends NotificationListAdapter {
    
    final LobbyScreen lobby;

    LobbyListClickListener (LobbyScreen lobby, ArrayList data, Context context) {
        super(data, context);
        this.lobby = lobby;
    }

    public void onClick (View v) {
        try {
            // Row views carry a NotificationViewHolder whose deleteButton tag holds the row index.
            // Any other view must carry the row index as its own tag.
            if(v.getTag() instanceof NotificationViewHolder) {
                HashMap<String, Object> data = (HashMap<String, Object>)lobby.chatAdapter3.getItem((int)((NotificationViewHolder)v.getTag()).deleteButton.getTag());
                if((int)data.get("type") == 0) {
                    if((int)data.get("isRead") == 0) {
                        SessionManager.acceptRequest((int)data.get("id"));
                        lobby.refreshConversations();
                    }
                    Bundle args = new Bundle();
                    args.putString("name", (String)data.get("name"));
                    // The revision and permissions values are stored as strings; for example,
                    // revision 3 is stored as "3".
                    args.putString("revision", "" + (int)data.get("revision"));
                    args.putString("permissions", "" + (int)data.get("permissions"));
                    lobby.showDialogWithArgs(6, args);
                    GenericMessage packet = new GenericMessage((short)5509);
                    packet.putString((String)data.get("name"));
                    PolarisNet.sendPacket(packet);
                }
                else {
                    lobby.showDialog(9);
                    GenericMessage packet = new GenericMessage((short)5637);
                    packet.putInt(-1);
                    PolarisNet.sendPacket(packet);
                }
            } else {
                HashMap<String, Object> data = (HashMap<String, Object>)lobby.chatAdapter3.getItem((int)v.getTag());
                if(data != null)
                    SessionManager.declineRequest((int)data.get("id"));
            }
        }
        catch(Exception e) {
            // Any failure, such as a missing key or a non-Integer tag, is only logged. Steps
            // already taken, such as accepting the request, are not undone.
            e.printStackTrace();
        }
    }
}
