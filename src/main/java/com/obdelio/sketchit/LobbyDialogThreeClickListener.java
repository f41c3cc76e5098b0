/*
 * Plays the click sound, shows lobby dialog 3 and then removes dialog 13, the same swap the
 * dialog-17 listener makes.
 */
package com.obdelio.sketchit;

import android.view.View;
import android.view.View.OnClickListener;

import com.obdelio.engine.polaris2d.Audio;

class LobbyDialogThreeClickListener implements OnClickListener {
	final LobbyScreen lobby;

	LobbyDialogThreeClickListener(LobbyScreen lobby) {
		this.lobby = lobby;
	}

	public void onClick(View v) {
		Audio.playVariation(R.raw.click);
		lobby.showDialog(3);
		lobby.removeDialog(13);
	}
	
}
