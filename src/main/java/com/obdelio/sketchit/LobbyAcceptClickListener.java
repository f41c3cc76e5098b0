/*
 * On click, plays a click sound and sends a message of type 5909 with the bundle's "roomId", its
 * "id" and the int 1. It then clears the lobby's flagLoader and removes dialog 16. If a chat panel
 * exists, it is closed and dialog 6 removed; an exception from close is swallowed and leaves
 * dialog 6 in place.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class LobbyAcceptClickListener implements OnClickListener {
	final LobbyScreen lobby;
	final Bundle bundle;

	LobbyAcceptClickListener(LobbyScreen lobby, Bundle bundle) {
		this.lobby = lobby;
		this.bundle = bundle;
	}

	public void onClick(View v) {
		
		Audio.playVariation(R.raw.click);
		
		GenericMessage gmAccept = new GenericMessage(
				(short) 5909);
		gmAccept.putInt(bundle.getInt("roomId"));
		gmAccept.putInt(bundle.getInt("id"));
		gmAccept.putInt(1);
		PolarisNet.sendPacket(gmAccept);
		
		lobby.flagLoader = null;
		lobby.removeDialog(16);
		if (lobby.chatPanel != null) {
			try {
				lobby.chatPanel.close();
				lobby.removeDialog(6);
			} catch (Exception e) {}
		}
	}
	
}
