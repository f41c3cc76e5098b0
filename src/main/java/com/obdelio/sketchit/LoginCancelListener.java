/*
 * Cancel handler for a login dialog: dismisses the cancelled dialog and then has the login screen
 * remove dialog 17.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class LoginCancelListener implements DialogInterface.OnCancelListener {
    final LoginScreen loginScreen;

    LoginCancelListener(LoginScreen screen) {
        loginScreen = screen;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();

        // remove the dialog
        loginScreen.removeDialog(17);
    }

}
