/*
 * Handles a tap on a game in the lobby list. For entries with a non-empty name, it opens dialog 6
 * with that name, its revision and allowKick set to true. It then sends message 5509 carrying the
 * name.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.util.HashMap;

class LobbyGameItemClickListener implements AdapterView.OnItemClickListener { 

    final LobbyScreen screen;

    LobbyGameItemClickListener(LobbyScreen screen) { 
        this.screen = screen ;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Audio.playVariation(R.raw.click);
         
        // Each adapter item is a HashMap of attributes; the name entry must be a non-null String,
        // or the length check below throws.
        HashMap attributes = (HashMap) screen.adapter.getItem(position); 

        // An entry with an empty name gets only the click sound.
        if (((String) attributes.get("name")).length() > 0) { 
            Bundle args = new Bundle(); 

            args.putBoolean("allowKick", true);
            args.putString("name", (String) attributes.get("name"));
            args.putString("revision", (String) attributes.get("revision")); 

            // The dialog is requested before the packet is sent, so it does not wait on the
            // network.
            screen.showDialogWithArgs(6, args); 

            GenericMessage message = new GenericMessage((short) 5509);
            message.putString((String) attributes.get("name"));

            PolarisNet.sendPacket(message);
        }
    }
}
