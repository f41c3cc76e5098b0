/*
 * Cancel handler for the game screen that dismisses the cancelled dialog, then removes the dialog
 * kept under id 17.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class DismissCancelListener implements DialogInterface.OnCancelListener {

	final GameScreen game;

	DismissCancelListener(GameScreen game)
	{
		this.game = game;
	}

	@Override
	public void onCancel(DialogInterface aDialog)
	{
		aDialog.dismiss();
		game.removeDialog(17);
	}

}
