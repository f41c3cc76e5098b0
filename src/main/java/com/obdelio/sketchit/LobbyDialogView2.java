/*
 * Fullscreen dialog builder that also keeps a reference to its LobbyScreen.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LobbyDialogView2 extends FullscreenDialog.Builder {

	final LobbyScreen screen;
	
	LobbyDialogView2(LobbyScreen screen, Context context) {
		super(context);
		this.screen = screen;
	}

}
