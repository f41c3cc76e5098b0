/*
 * Plays the click sound, shows login dialog 1 and then removes dialog 13, in that order.
 */
package com.obdelio.sketchit;

import android.view.View;
import android.view.View.OnClickListener;

import com.obdelio.engine.polaris2d.Audio;

class LoginDialogOneClickListener implements OnClickListener {
	final LoginScreen login;

	LoginDialogOneClickListener(LoginScreen login) {
		this.login = login;
	}

	public void onClick(View v) {
		Audio.playVariation(R.raw.click);
		login.showDialog(1);
		login.removeDialog(13);
	}
	
}
