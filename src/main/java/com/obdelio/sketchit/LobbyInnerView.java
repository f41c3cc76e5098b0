/*
 * A FullscreenDialog builder that also holds a reference to its lobby screen.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LobbyInnerView extends FullscreenDialog.Builder {
	
	final LobbyScreen lobby;
	
	LobbyInnerView(LobbyScreen lobby, Context c) {
		super(c);
		this.lobby = lobby;
	}
}
