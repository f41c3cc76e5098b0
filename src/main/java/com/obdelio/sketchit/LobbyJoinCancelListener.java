/*
 * On cancel, this dismisses the dialog and removes managed dialog 23 from the lobby, so it is
 * recreated on its next show.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class LobbyJoinCancelListener implements DialogInterface.OnCancelListener
{
	final LobbyScreen lobbyScreen;
	
	LobbyJoinCancelListener( LobbyScreen _lobbyScreen )
	{
		lobbyScreen = _lobbyScreen;
	}
	
	@Override
	public void onCancel( final DialogInterface dialog )
	{
		dialog.dismiss();
		lobbyScreen.removeDialog( 23 );
	}
}
