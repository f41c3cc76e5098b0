/*
 * Cancel handler for dialog 1 on GameScreen: dismisses the dialog and calls removeDialog(1) on the
 * screen.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class GameDialog1CancelListener implements DialogInterface.OnCancelListener {
  final GameScreen screen;
    
  GameDialog1CancelListener(GameScreen screen) {
    this.screen = screen;
  }
  
  @Override
  public void onCancel(DialogInterface dialog) {
    dialog.dismiss();
    screen.removeDialog(1);
  }
}
