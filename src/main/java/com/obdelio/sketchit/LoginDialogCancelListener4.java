/*
 * When cancelled, dismisses the dialog and then calls removeDialog(0) on the LoginScreen.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

/**
 * 
 * Dismisses dialog when cancelled
 *
 */
class LoginDialogCancelListener4 implements DialogInterface.OnCancelListener {

	final LoginScreen screen;

	LoginDialogCancelListener4(LoginScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		screen.removeDialog(0);
	}
}
