/*
 * Cancel handler that dismisses the cancelled dialog, then has the lobby screen remove the dialog
 * it keeps under id 0.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {

	final LobbyScreen lobbyScreen;

	DialogCancelListener(LobbyScreen lobbyScreen)
	{
		this.lobbyScreen = lobbyScreen;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		dialog.dismiss();
		lobbyScreen.removeDialog(0);
	}

}
