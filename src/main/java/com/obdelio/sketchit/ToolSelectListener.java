/*
 * Click handler for palette entries: reads the Integer tag stored under R.id.text1 on the clicked
 * view and hands it to the colour selection listener.
 */
package com.obdelio.sketchit;

import android.view.View;

class ToolSelectListener implements View.OnClickListener {
    final ColorPickerDialog.ColorSelectListener selectionListener;
    final ColorPickerDialog palette;

    ToolSelectListener(ColorPickerDialog palette, ColorPickerDialog.ColorSelectListener selectionListener) {
        this.palette = palette;
        this.selectionListener = selectionListener;
    }

    @Override
    public void onClick(View v) {
        selectionListener.onColorSelected(((Integer)v.getTag(R.id.text1)).intValue());
    }

}
