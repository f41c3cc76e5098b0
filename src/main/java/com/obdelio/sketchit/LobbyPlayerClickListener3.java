/*
 * Handles taps on rows of the screen's chatAdapter. A row holding topsketch_id opens dialog 7 with
 * that sketch and its player. Otherwise a row with a non-empty name opens dialog 6 and sends
 * message 5509 with the name. A row with an empty name only plays the click sound.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.util.HashMap;

class LobbyPlayerClickListener3 implements AdapterView.OnItemClickListener {
	final LobbyScreen screen;
	LobbyPlayerClickListener3(LobbyScreen screen) { this.screen = screen; }

	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Audio.playVariation(R.raw.click);
		
		// Rows are string-keyed maps; in this branch each key read must be present with the cast
		// type, since a missing Integer or Float fails on unboxing.
		HashMap<String, Object> playerInfo = (HashMap<String, Object>)screen.chatAdapter.getItem(position);
		if(playerInfo.containsKey("topsketch_id")){
			Bundle bundle = new Bundle();
			bundle.putInt("id", (Integer)playerInfo.get("topsketch_id"));
			bundle.putString("word", (String)playerInfo.get("topsketch_word"));
			bundle.putFloat("score", (Float)playerInfo.get("topsketch_score"));
			bundle.putString("playerName", (String)playerInfo.get("name"));
			bundle.putInt("playerId", (Integer)playerInfo.get("id"));
			// revision is stored as a string and parsed here, e.g. "12" becomes 12; a non-numeric
			// value throws NumberFormatException.
			bundle.putInt("playerRevision", Integer.parseInt((String)playerInfo.get("revision")));
			bundle.putInt("playerReputation", (Integer)playerInfo.get("reputation"));
			
			screen.showDialogWithArgs(7, bundle);
		} else if(((String)playerInfo.get("name")).length() > 0) {
			Bundle bundle = new Bundle();
			bundle.putString("name", (String)playerInfo.get("name"));
			bundle.putString("revision", (String)playerInfo.get("revision"));
			// Concatenating with an empty string turns permissions into text whatever its type,
			// e.g. 2 becomes "2" and a missing key becomes "null".
			bundle.putString("permissions", ""+playerInfo.get("permissions"));
			screen.showDialogWithArgs(6, bundle);
			
			//request retrieval of this user's details
			GenericMessage details = new GenericMessage((short) 5509);
			details.putString((String)playerInfo.get("name"));
			PolarisNet.sendPacket(details);
		}
		
	}
}
