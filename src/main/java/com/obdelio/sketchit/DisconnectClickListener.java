/*
 * Leaves the lobby on click: plays a click, closes dialog 8, disconnects the network session and
 * resets the lobby panels. It then finishes the lobby activity and opens LoginScreen with
 * noAutologin set so the login screen does not sign in again.
 */
package com.obdelio.sketchit;

import android.content.Intent;
import android.view.View;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class DisconnectClickListener implements View.OnClickListener {
    final LobbyScreen lobbyScreen;
    DisconnectClickListener(LobbyScreen aLobbyScreen) {lobbyScreen = aLobbyScreen;}

    public void onClick(View v)
    {
      Audio.playVariation(R.raw.click);

      lobbyScreen.removeDialog(8);
      
      PolarisNet.disconnect();
      // Any error while resetting the panels is swallowed, so the disconnect still ends on the
      // login screen.
      try
      {
        lobbyScreen.chatroomLayout.setVisibility(View.VISIBLE);
        lobbyScreen.chatLayout.setVisibility(View.GONE);
        lobbyScreen.bodyLayout.setVisibility(View.GONE);
        LobbyScreen.selectedIndex = -1;
      } catch (Exception ex) {
      }
      lobbyScreen.setNetworkReadBlockEnabled(true);
      
      ((LobbyScreen)v.getContext()).finish();
      Intent intent = new Intent(((LobbyScreen)v.getContext()), LoginScreen.class);
      intent.putExtra("noAutologin", true);
      lobbyScreen.startActivity(intent);
    }
  }
