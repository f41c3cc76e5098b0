/*
 * Relays a colour chosen in the picker to the callback held by the owning ColorPickerDialog2, then
 * dismisses that dialog, so the callback runs first.
 */
package com.obdelio.sketchit;

class ColorPickerSelectionListener implements ColorPickerDialog.ColorSelectListener {
    final ColorPickerDialog2 picker;

    ColorPickerSelectionListener(ColorPickerDialog2 picker) {
        this.picker = picker;
    }

    public void onColorSelected(int color) {
        picker.callback.onColorSelected(color);
        picker.dismiss();
    }
}
