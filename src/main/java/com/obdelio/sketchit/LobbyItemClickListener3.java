/*
 * Handles a tap on a sketch in the lobby's sketch grid in one of two modes. If the construction
 * bundle has a pickImage key, the tapped sketch is sent to the player selected on chat page 1 and
 * the picker closes. Otherwise the sketch's details open in dialog 7.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.util.HashMap;

class LobbyItemClickListener3 extends java.lang.Object implements AdapterView.OnItemClickListener {
    
    final LobbyScreen lobby;
    final Bundle args;

    LobbyItemClickListener3 (LobbyScreen lobby, Bundle args) {
        super();
        this.lobby = lobby;
        this.args = args;
    }

    public void onItemClick (AdapterView<?>  parent, View view, int position, long id) {
        Audio.playVariation(R.raw.click);
        HashMap<String, Object> data = (HashMap<String, Object>)lobby.sketchAdapter.getItem(position);
        if(args != null && args.containsKey("pickImage")) {
            // Integer.MIN_VALUE means no player is selected on page 1. In that case the tap only
            // plays the sound and the picker stays open.
            if(lobby.chatCommands.getSelectedId(1) != Integer.MIN_VALUE) {
                int playerId = lobby.chatCommands.getSelectedId(1);
                GenericMessage message = new GenericMessage((short)5952);
                message.putInt(playerId);
                // The sketch id is sent as a string with a leading minus; for example, id 42
                // becomes "-42".
                message.putString("-" + (int)data.get("id"));
                PolarisNet.sendPacket(message);
                lobby.shadowLoader.dismiss();
                lobby.removeDialog(18);
            }
        } else {
            Bundle options = new Bundle();
            // Each cast needs the map value to be exactly the boxed type (Integer, Float, String
            // or Boolean). Any other type throws ClassCastException, and a missing id throws on
            // unboxing.
            options.putInt("id", (int)data.get("id"));
            options.putString("word", (String)data.get("word"));
            options.putFloat("score", (float)data.get("score"));
            options.putString("playerName", (String)data.get("playerName"));
            options.putInt("playerId", (int)data.get("playerId"));
            // A missing attribute counts as 0, so manage is set only when the attribute equals 1.
            if(PolarisNet.getAttributeValueInteger("premiumArtExhibition", 0) == 1)
                options.putBoolean("manage", true);
            if(data.containsKey("locked"))
                options.putBoolean("locked", (boolean)data.get("locked"));
            lobby.showDialogWithArgs(7, options);
        }
    }
}
