/*
 * Forwards a colour chosen in a ColorPickerDialog to that dialog's own listener, then closes the
 * dialog.
 */
package com.obdelio.sketchit;

class ChoiceDialogListener implements ColorPickerDialog.ColorSelectListener {
  final ColorPickerDialog dialog;
  
  ChoiceDialogListener(ColorPickerDialog dialog) {
    this.dialog = dialog;
  }
  
  @Override
  public void onColorSelected(int color) {
    dialog.listener.onColorSelected(color);
    dialog.dismiss();
  }
}
