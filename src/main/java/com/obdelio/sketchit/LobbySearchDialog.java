/*
 * Fullscreen dialog builder that holds the LobbyScreen that created it.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LobbySearchDialog extends FullscreenDialog.Builder
{
	final LobbyScreen lobbyScreen;
	
	LobbySearchDialog( LobbyScreen _lobbyScreen, Context context )
	{
		super( context );
		lobbyScreen = _lobbyScreen;
	}
}
