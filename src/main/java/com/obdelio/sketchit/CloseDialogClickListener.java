/*
 * Click handler that plays the click sound, then asks the lobby screen to remove the dialog it
 * keeps under id 23.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class CloseDialogClickListener implements View.OnClickListener {

	final LobbyScreen lobbyScreen;

	CloseDialogClickListener(LobbyScreen lobbyScreen)
	{
		this.lobbyScreen = lobbyScreen;
	}

	@Override
	public void onClick(View v)
	{
		Audio.playVariation(R.raw.click);
		lobbyScreen.removeDialog(23);
	}
}
