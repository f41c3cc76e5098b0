/*
 * Subclass of FullscreenDialog.Builder that hands the context up and keeps the LobbyScreen.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LobbyScreenPanel extends FullscreenDialog.Builder {

	final LobbyScreen screen;

	LobbyScreenPanel(LobbyScreen lobbyscreen, Context context) {
		super(context);
		screen = lobbyscreen;
	}
}
