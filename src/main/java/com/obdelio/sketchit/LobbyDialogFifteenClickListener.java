/*
 * Plays the click sound and asks the lobby to show dialog 15; nothing is sent and no dialog is
 * removed.
 */
package com.obdelio.sketchit;

import android.view.View;
import android.view.View.OnClickListener;

import com.obdelio.engine.polaris2d.Audio;

class LobbyDialogFifteenClickListener implements OnClickListener {
	final LobbyScreen lobby;

	LobbyDialogFifteenClickListener(LobbyScreen lobby) {
		this.lobby = lobby;
	}

	public void onClick(View v) {
		Audio.playVariation(R.raw.click);
		lobby.showDialog(15);
	}
}
