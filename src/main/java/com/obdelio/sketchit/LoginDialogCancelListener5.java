/*
 * Dialog button handler that cancels the dialog whichever button was pressed, so any cancel
 * listener set on it runs.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class LoginDialogCancelListener5 implements DialogInterface.OnClickListener {
    final LoginScreen loginScreen;

    LoginDialogCancelListener5(LoginScreen screen) {
        loginScreen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

}
