/*
 * Fullscreen dialog builder that keeps a reference to its LoginScreen.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LoginDialogView extends FullscreenDialog.Builder {

	final LoginScreen screen;
	
	LoginDialogView(LoginScreen screen, Context context) {
		super(context);
		this.screen = screen;
	}
}
