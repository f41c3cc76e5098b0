/*
 * On click, plays the click sound, opens dialog 1 and then removes dialog 13, so a later
 * showDialog(13) creates it afresh.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class LobbyDialogOpenListener implements View.OnClickListener {
	final LobbyScreen screen;
	LobbyDialogOpenListener(LobbyScreen screen) { this.screen = screen; }

	public void onClick(View v) {
		Audio.playVariation(R.raw.click);
		
		screen.showDialog(1); //launch notifications
		screen.removeDialog(13);
	}
}
