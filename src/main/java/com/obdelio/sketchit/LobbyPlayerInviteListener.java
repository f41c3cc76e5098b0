/*
 * Handles a tap on a row of the lobby's achievementAdapter2 list. It plays a click sound, opens
 * dialog 6 with that row's name, avatar revision and permissions, and then sends a type 5509
 * message carrying the name over PolarisNet.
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
 * Opens the player dialog when a list entry is clicked
 *
 */
class LobbyPlayerInviteListener implements AdapterView.OnItemClickListener {
	final LobbyScreen lobby;

	LobbyPlayerInviteListener(LobbyScreen lobby) {
		this.lobby = lobby;
	}

    @Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Audio.playVariation(R.raw.click);
		// Each row must be a HashMap with String name and revision values; a cast mismatch throws.
		HashMap<String, Object> friend = (HashMap<String, Object>) lobby.achievementAdapter2.getItem(position);
		Bundle args = new Bundle();
		args.putString("name", (String) friend.get("name"));
		args.putString("revision", (String) friend.get("revision"));
		// Concatenating with an empty string turns any permissions value into text, e.g. 1 becomes
		// "1" and null becomes "null".
		args.putString("permissions", friend.get("permissions") + "");
		lobby.showDialogWithArgs(6, args);
		GenericMessage request = new GenericMessage((short)5509);
		request.putString((String) friend.get("name"));
		PolarisNet.sendPacket(request);
	}
}
