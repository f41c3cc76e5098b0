/*
 * Fullscreen dialog builder that keeps the LobbyScreen that created it.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LobbyChatDialog extends FullscreenDialog.Builder
{
	final LobbyScreen lobbyScreen;
	
	LobbyChatDialog( LobbyScreen _lobbyScreen, Context context )
	{
		super( context );
		lobbyScreen = _lobbyScreen;
	}
}
