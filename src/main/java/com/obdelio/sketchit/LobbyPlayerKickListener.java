/*
 * Handles a tap on a row of the lobby's newsAdapter list. Rows whose id is not a key of
 * SessionManager.getPlayers() are ignored. For a known player it opens dialog 6 with kicking
 * allowed, the selected chat room id, and that player's playerName and avatarRevision. It then
 * sends a type 5509 message naming the player.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.util.HashMap;

/**
 *
 * Opens the player dialog with kicking allowed when a player list entry is clicked
 *
 */
class LobbyPlayerKickListener implements AdapterView.OnItemClickListener {
    final LobbyScreen chatScreen;
	final LobbyScreen lobbyScreen;

	LobbyPlayerKickListener(LobbyScreen lobbyScreen, LobbyScreen chatScreen) {
		this.lobbyScreen = lobbyScreen;
        this.chatScreen = chatScreen;
	}

    @Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Audio.playVariation(R.raw.click);
		HashMap<String, Object> friend = (HashMap<String, Object>) lobbyScreen.newsAdapter.getItem(position);
		if (SessionManager.getPlayers().containsKey(friend.get("id"))) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("allowKick", true);
            // The chat room id comes from chatCommands.getSelectedId(1) on chatScreen, which may
            // be a different LobbyScreen than lobbyScreen.
            bundle.putInt("chatroomId", chatScreen.chatCommands.getSelectedId(1));
			bundle.putString("name", (String) (SessionManager.getPlayers().get(friend.get("id")).get("playerName")));
			// String.valueOf renders the stored avatarRevision whatever its type, e.g. 3 becomes
			// "3".
			bundle.putString("revision", String.valueOf(SessionManager.getPlayers().get(friend.get("id")).get("avatarRevision")));
			lobbyScreen.showDialogWithArgs(6, bundle);
			GenericMessage request = new GenericMessage((short)5509);
			request.putString((String) (SessionManager.getPlayers().get(friend.get("id")).get("playerName")));
			PolarisNet.sendPacket(request);
		}

	}
}
