/*
 * Fullscreen dialog builder that keeps a reference to the LobbyScreen that created it.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LobbyBrowseDialog extends FullscreenDialog.Builder
{
	final LobbyScreen lobbyScreen;
	
	LobbyBrowseDialog( LobbyScreen _lobbyScreen, Context context )
	{
		super( context );
		lobbyScreen = _lobbyScreen;
	}
}
