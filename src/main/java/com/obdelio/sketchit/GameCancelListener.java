/*
 * When the dialog is cancelled, this drops the game's kickDialog reference, dismisses the dialog
 * and removes dialog 21 from the game.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

class GameCancelListener implements OnCancelListener {
	final GameScreen game;

	GameCancelListener(GameScreen game) {
		this.game = game;
	}
	
	public void onCancel(DialogInterface dlg) {
		game.kickDialog = null;
		dlg.dismiss();
		game.removeDialog(21);
	}

}
