/*
 * On cancel, clears the screen's flagLoader, dismisses the dialog and removes dialog 16 from the
 * screen so a later show builds it anew.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class LobbyDialogCancelListener6 implements DialogInterface.OnCancelListener {
	final LobbyScreen screen;
	LobbyDialogCancelListener6(LobbyScreen screen) { this.screen = screen; }

	public void onCancel(DialogInterface dialog) {
		screen.flagLoader = null;
		dialog.dismiss();
		screen.removeDialog(16);
	}
}
