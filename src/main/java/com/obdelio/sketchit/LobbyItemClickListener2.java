/*
 * Responds to a tap on a lobby list row backed by screenx.chatAdapter2. It plays a click sound,
 * reads the row's HashMap and opens one of two dialogs through showDialogWithArgs. Rows with a
 * topsketch_id open dialog 7 with sketch and player fields. Other rows with a non-empty name open
 * dialog 6 and also send packet 5509 carrying that name.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.util.HashMap;

class LobbyItemClickListener2 implements OnItemClickListener {

	final LobbyScreen screenx;

	LobbyItemClickListener2(LobbyScreen lobbyscreen) {
		screenx = lobbyscreen;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
		
		Audio.playVariation(R.raw.click);
		
		HashMap<String, Object> listItem = (HashMap<String, Object>)screenx.chatAdapter2.getItem(position);
		
		// Sketch rows must carry every key read below with the exact types cast here; a missing
		// numeric key throws NullPointerException when unboxed.
		if(listItem.containsKey("topsketch_id")) {
			
			Bundle args = new Bundle();
			args.putInt("id", (Integer)listItem.get("topsketch_id"));
			args.putString("word", (String)listItem.get("topsketch_word"));
			args.putFloat("score", (Float)listItem.get("topsketch_score"));
			args.putString("playerName", (String)listItem.get("name"));
			args.putInt("playerId", ((Integer)listItem.get("id")).intValue());
			// In these rows revision is stored as a String and parsed here, so a non-numeric value
			// throws NumberFormatException.
			args.putInt("playerRevision", Integer.parseInt((String)listItem.get("revision")));
			args.putInt("playerReputation", ((Integer)listItem.get("reputation")).intValue());
			
			screenx.showDialogWithArgs(7, args);
			
		} else {
		
			// A row with an empty name opens nothing and sends nothing; a null name would throw on
			// length().
			if(((String)listItem.get("name")).length() > 0) {
				
				Bundle args = new Bundle();			
				args.putString("name", (String)listItem.get("name"));
				args.putString("revision", (String)listItem.get("revision"));
				// Concatenation turns the permissions value into a String, which becomes "null" if
				// the key is absent.
				args.putString("permissions", "" + listItem.get("permissions"));
				
				screenx.showDialogWithArgs(6, args);
				
				// Ask the server for details about the selected player
				GenericMessage question = new GenericMessage((short) 5509);
				question.putString((String)listItem.get("name"));
				PolarisNet.sendPacket(question);			
			}	
		}
	}
}
