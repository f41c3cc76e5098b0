/*
 * Subclass of FullscreenDialog.Builder that hands the context up and keeps the LobbyScreen.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LobbyScreenView extends FullscreenDialog.Builder {

	final LobbyScreen screenz;

	LobbyScreenView(LobbyScreen lobbyscreen, Context context) {
		super(context);
		screenz = lobbyscreen;
	}
	
}
