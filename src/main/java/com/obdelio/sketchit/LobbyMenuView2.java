/*
 * Fullscreen dialog builder that keeps a reference to its LobbyScreen.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LobbyMenuView2 extends FullscreenDialog.Builder {
	final LobbyScreen screen;

	LobbyMenuView2(LobbyScreen screen, Context context) {
		super(context);
		this.screen = screen;
	}
}
