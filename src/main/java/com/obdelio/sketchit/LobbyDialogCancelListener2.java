/*
 * On cancel, this dismisses the dialog and removes managed dialog 21 from the lobby, so it is
 * recreated on its next show.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class LobbyDialogCancelListener2 implements DialogInterface.OnCancelListener
{
	final LobbyScreen lobbyScreen;
	
	LobbyDialogCancelListener2( LobbyScreen _lobbyScreen )
	{
		lobbyScreen = _lobbyScreen;
	}
	
	@Override
	public void onCancel( final DialogInterface dialog )
	{
		dialog.dismiss();
		lobbyScreen.removeDialog( 21 );
	}
}
