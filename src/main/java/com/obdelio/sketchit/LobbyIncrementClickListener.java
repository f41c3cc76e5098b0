/*
 * Advances the lobby's page counter on click and sends the new value in a message of type 5494.
 */
package com.obdelio.sketchit;

import android.view.View;
import android.view.View.OnClickListener;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class LobbyIncrementClickListener implements OnClickListener {
	final LobbyScreen lobby;

	LobbyIncrementClickListener(LobbyScreen lobby) {
		this.lobby = lobby;
	}

	public void onClick(View v) {
		Audio.playVariation(R.raw.click);
		// The counter stops at 9. From 8 it becomes 9 and is sent; at 9 or above a click only
		// plays the sound.
		if (lobby.pageCount < 9) {
			lobby.pageCount++;
			GenericMessage gmSend = new GenericMessage(
					(short) 5494);
			gmSend.putInt(lobby.pageCount);
			PolarisNet.sendPacket(gmSend);
		}
	}
}
