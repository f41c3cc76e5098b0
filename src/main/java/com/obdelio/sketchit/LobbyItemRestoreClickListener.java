/*
 * Switches dialog 6 to another entry from the chat panel list while remembering the entry being
 * left. It reads the tapped entry, closes and clears the chat panel, removes dialog 6, then
 * reopens it. The new bundle holds the tapped entry's name, revision and permissions, plus the
 * previous ones under last* keys. It also sends message 5509 with the new name.
 * LobbyRestoreClickListener reads the last* keys to go back.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.util.HashMap;

class LobbyItemRestoreClickListener implements AdapterView.OnItemClickListener { 

    final LobbyScreen screen;
    final Bundle args;

    LobbyItemRestoreClickListener(LobbyScreen screen, Bundle args) { 
        this.screen = screen;
        this.args = args;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Audio.playVariation(R.raw.click);
        // The entry is read before the panel is closed, because chatPanel is set to null below.
        HashMap attributes = (HashMap) screen.chatPanel.adapter.getItem(position); 

        // The values from the construction-time bundle become the last* entries for going back.
        String lastName = args.getString("name"); 
        String lastRevision = args.getString("revision"); 
        String lastPermissions = args.getString("permissions"); 

        // The panel is closed first, then the managed dialog is dropped so showDialogWithArgs
        // builds it anew.
        screen.chatPanel.close();
        screen.removeDialog(6);
        screen.chatPanel = null ; 

        Bundle bundle = new Bundle();

        bundle.putString("name", (String) attributes.get("name"));
        bundle.putString("revision", (String) attributes.get("revision")); 
        // Adding "" turns any value into a String, and a missing entry into "null".
        bundle.putString("permissions", attributes.get("permissions") + ""); 

        bundle.putString("lastname", lastName); 
        bundle.putString("lastrevision", lastRevision); 
        bundle.putString("lastpermissions", lastPermissions);

        screen.showDialogWithArgs(6, bundle);

        GenericMessage message = new GenericMessage((short) 5509);
        message.putString((String) attributes.get("name"));

        PolarisNet.sendPacket(message);
    }
}
