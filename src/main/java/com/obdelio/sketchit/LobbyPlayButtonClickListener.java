package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

/**
 *
 * Listener attached to play button
 *
 * Shows dialog 0 and removes dialog 13
 *
 */
class LobbyPlayButtonClickListener implements View.OnClickListener {

	final LobbyScreen screen;

	LobbyPlayButtonClickListener(LobbyScreen screen) {
		this.screen = screen;
	}

    @Override
    public void onClick(View v) {
        Audio.playVariation(R.raw.click);
        // Dialog 0 is shown before dialog 13 is removed, so the screen is never left with neither.
        screen.showDialog(0);
        screen.removeDialog(13);
    }
}
