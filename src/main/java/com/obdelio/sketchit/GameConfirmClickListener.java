/*
 * On click, plays a click sound and sends a message of type 5447 carrying the bundle's "name"
 * string and the int 24. It then clears the game's kickDialog and removes dialog 21. If a profile
 * state exists, it is also reset and dialog 5 is removed.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class GameConfirmClickListener implements OnClickListener {
	final GameScreen game;
	final Bundle bundle;

	GameConfirmClickListener(GameScreen game, Bundle bundle) {
		this.game = game;
		this.bundle = bundle;
	}

	public void onClick(View v) {
		Audio.playVariation(R.raw.click);
		
		GenericMessage gmKick = new GenericMessage((short) 5447);
		gmKick.putString(bundle.getString("name"));
		gmKick.putInt(24);
		PolarisNet.sendPacket(gmKick);
		
		game.kickDialog = null;
		game.removeDialog(21);
		if (game.profileState != null) {
			// Errors from resetProfile() are swallowed. If it throws, dialog 5 is not removed.
			try {
				game.profileState.resetProfile();
				game.removeDialog(5);
			} catch (Exception e) {}
		}
	}

}
