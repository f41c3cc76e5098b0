/*
 * Plays the click sound and opens a market: details link for the package com.obdelio.sketchit. Any
 * failure to start it, such as no activity to handle the link, is ignored. Dialog 13 is removed
 * either way.
 */
package com.obdelio.sketchit;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import com.obdelio.engine.polaris2d.Audio;

class LoginMarketClickListener implements OnClickListener {
	final LoginScreen login;

	LoginMarketClickListener(LoginScreen login) {
		this.login = login;
	}

	public void onClick(View v) {
		Audio.playVariation(R.raw.click);
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obdelio.sketchit"));
			login.startActivity(i);
		} catch (Exception e) {
		}
		login.removeDialog(13);
	}
	
}
