/*
 * Sends a message of type 5909 with the bundle's "roomId" and "id" followed by 24, where the
 * accepting listener sends 1. The rest is the same: click sound, flagLoader cleared and dialog 16
 * removed. If a chat panel exists it is closed and dialog 6 removed, with any exception swallowed.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class LobbyDeclineClickListener implements OnClickListener {
	final LobbyScreen lobby;
	final Bundle bundle;

	LobbyDeclineClickListener(LobbyScreen lobby, Bundle bundle) {
		this.lobby = lobby;
		this.bundle = bundle;
	}

	public void onClick(View v) {
		
		Audio.playVariation(R.raw.click);
		
		GenericMessage gmDecline = new GenericMessage(
				(short) 5909);
		gmDecline.putInt(bundle.getInt("roomId"));
		gmDecline.putInt(bundle.getInt("id"));
		gmDecline.putInt(24);
		PolarisNet.sendPacket(gmDecline);
		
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
