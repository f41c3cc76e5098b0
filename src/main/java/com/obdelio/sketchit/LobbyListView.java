/*
 * Fullscreen dialog builder that keeps a reference to its LobbyScreen.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LobbyListView extends FullscreenDialog.Builder {
	final LobbyScreen screen;

	LobbyListView(LobbyScreen screen, Context context) {
		super(context);
		this.screen = screen;
	}
}
