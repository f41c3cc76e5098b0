/*
 * When the browse dialog is cancelled, this closes the lobby's chat panel and removes managed
 * dialog 6, so it is rebuilt next time.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class LobbyBrowseCancelListener implements DialogInterface.OnCancelListener
{
	final LobbyScreen lobbyScreen;
	
	LobbyBrowseCancelListener( LobbyScreen _lobbyScreen )
	{
		lobbyScreen = _lobbyScreen;
	}
	
	@Override
	public void onCancel( final DialogInterface dialog )
	{
		lobbyScreen.chatPanel.close();
		lobbyScreen.removeDialog( 6 );
	}
}
