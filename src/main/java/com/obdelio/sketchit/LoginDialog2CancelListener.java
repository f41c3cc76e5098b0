/*
 * Cancel handler for dialog 2 on LoginScreen: dismisses the dialog and calls removeDialog(2) on
 * the screen.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class LoginDialog2CancelListener implements DialogInterface.OnCancelListener {
  final LoginScreen screen;
    
  LoginDialog2CancelListener(LoginScreen screen) {
    this.screen = screen;
  }
  
  @Override
  public void onCancel(DialogInterface dialog) {
    dialog.dismiss();
    screen.removeDialog(2);
  }
}
