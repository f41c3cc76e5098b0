package com.obdelio.sketchit;

import android.content.DialogInterface;

/**
 *
 * Clears the badge loader and dismisses the dialog when cancelled
 *
 */
class LobbyDialogCancelListener7 implements DialogInterface.OnCancelListener {

	final LobbyScreen screen;

	LobbyDialogCancelListener7(LobbyScreen screen) {
		this.screen = screen;
	}

    @Override
    public void onCancel(DialogInterface dialog) {
        // The badge loader is cleared before dialog 27 is removed.
        screen.badgeLoader = null;
        dialog.dismiss();
        screen.removeDialog(27);
    }
}
