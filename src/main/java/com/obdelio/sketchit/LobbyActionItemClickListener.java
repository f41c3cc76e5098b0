/*
 * Handles the lobby quick-action menu. Every item plays a click and may open a lobby dialog, and
 * some items also send requests to the server.
 */
package com.obdelio.sketchit;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;
import com.obdelio.engine.quickactions.QuickAction;

class LobbyActionItemClickListener implements QuickAction.OnActionItemClickListener {
    final LobbyScreen lobbyScreen;
    LobbyActionItemClickListener(LobbyScreen aLobbyScreen) {lobbyScreen = aLobbyScreen;}

    public void onItemClick(QuickAction source, int pos, int actionId) {
        Audio.playVariation(R.raw.click);
        lobbyScreen.quickActionMenu.getActionItem(pos);
        //Here we can do different things depending on what action item was clicked
        if(actionId == 0) {
            // Action 0 opens dialog 4 and sends two requests, one carrying the player's rank level
            // and one carrying the page count.
            lobbyScreen.showDialog(4);
            GenericMessage message = new GenericMessage((short) 5505);
            message.putInt(lobbyScreen.playerRankLevel);
            PolarisNet.sendPacket(message);
            GenericMessage message2 = new GenericMessage((short) 5494);
            message2.putInt(lobbyScreen.pageCount);
            PolarisNet.sendPacket(message2);
        }
        else if(actionId == 1) {
            // Action 1 opens dialog 5 and sends a request with no payload. Action 2 only opens
            // dialog 10, and any other id only plays the click.
            lobbyScreen.showDialog(5);
            PolarisNet.sendPacket(new GenericMessage((short) 5520));
        }
        else if(actionId == 2) {
            lobbyScreen.showDialog(10);
        }
    }
}
