/*
 * Dismisses the cancelled dialog and removes managed dialog 13 from the login screen, so the next
 * show rebuilds it.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class LoginDialogCancelListener3 implements DialogInterface.OnCancelListener {
    final LoginScreen screen;

    LoginDialogCancelListener3(final LoginScreen login) {
        screen = login;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        screen.removeDialog(13);
    }
}
