/*
 * On cancel, clears the LoginScreen's news dialog reference, dismisses the dialog and removes
 * managed dialog 3 so it is rebuilt when shown again.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class LoginDialogCancelListener implements DialogInterface.OnCancelListener {
    final LoginScreen screen;

    LoginDialogCancelListener(LoginScreen screen) {
        this.screen = screen;
    }

    public void onCancel(DialogInterface dialog) {
        screen.newsDialog = null;
        dialog.dismiss();
        screen.removeDialog(3);
    }
}
