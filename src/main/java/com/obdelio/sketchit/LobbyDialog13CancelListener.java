/*
 * Cancel handler for dialog 13 on LobbyScreen: dismisses the dialog and calls removeDialog(13) on
 * the screen.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class LobbyDialog13CancelListener implements DialogInterface.OnCancelListener {
  final LobbyScreen screen;
    
  LobbyDialog13CancelListener(LobbyScreen screen) {
    this.screen = screen;
  }
  
  @Override
  public void onCancel(DialogInterface dialog) {
    dialog.dismiss();
    screen.removeDialog(13);
  }
}
