/*
 * Cancel handler for dialog 17 on LobbyScreen: dismisses the dialog and calls removeDialog(17) on
 * the screen.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class LobbyDialog17CancelListener implements DialogInterface.OnCancelListener {
  final LobbyScreen screen;
    
  LobbyDialog17CancelListener(LobbyScreen screen) {
    this.screen = screen;
  }
  
  @Override
  public void onCancel(DialogInterface dialog) {
    dialog.dismiss();
    screen.removeDialog(17);
  }
}
