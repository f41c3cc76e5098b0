/*
 * Plays the click sound, shows lobby dialog 17, and only then removes dialog 13, so the new dialog
 * is requested before the old one goes.
 */
package com.obdelio.sketchit;

import android.view.View;
import android.view.View.OnClickListener;

import com.obdelio.engine.polaris2d.Audio;

class LobbyDialogSeventeenClickListener implements OnClickListener {
	final LobbyScreen lobby;

	LobbyDialogSeventeenClickListener(LobbyScreen lobby) {
		this.lobby = lobby;
	}

	public void onClick(View v) {
		Audio.playVariation(R.raw.click);
		lobby.showDialog(17);
		lobby.removeDialog(13);
	}
	
}
