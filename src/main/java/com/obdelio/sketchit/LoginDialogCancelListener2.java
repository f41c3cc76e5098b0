/*
 * On cancel, dismisses the dialog and removes dialog 1 from the login screen so that its next show
 * creates a new instance.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class LoginDialogCancelListener2 implements DialogInterface.OnCancelListener {

    final LoginScreen loginScreen;

    LoginDialogCancelListener2(LoginScreen loginScreen1) {
        loginScreen = loginScreen1;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        loginScreen.removeDialog(1);
    }
}
