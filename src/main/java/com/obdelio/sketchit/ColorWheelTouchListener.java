/*
 * Turns touches on the picker's vertical hue bar into either a grayscale flag or a hue in degrees,
 * stores it on the ColorPickerDialog2 and refreshes its swatches.
 */
package com.obdelio.sketchit;

import android.view.MotionEvent;
import android.view.View;

class ColorWheelTouchListener implements View.OnTouchListener {
    final ColorPickerDialog2 picker;

    ColorWheelTouchListener(ColorPickerDialog2 picker) {
        this.picker = picker;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            float y = event.getY();
            // The top band of the hue bar selects grayscale
            int cGrayBeginHeight = (int)((float)picker.hueView.getMeasuredHeight() / 260f * 4f);
            float gb = (float)cGrayBeginHeight;
            if (y <= gb) {
                picker.grayscale = true;
            }
            else {
                picker.grayscale = false;
                if (y < 0.0f)
                    y = 0.0f;
                // Shifts y past the gray band; a touch below the bar maps to height-0.001-gb, and
                // Math.max keeps the result from going negative.
                y = Math.max(0f, y > picker.hueView.getMeasuredHeight() ? picker.hueView.getMeasuredHeight()-0.001f-gb : y - gb);
                // Hue falls linearly from 360 at the band's edge; for a bar 260 high and a touch
                // at y 134, shifted y is 130 and hue is 180.
                float hue = ((float)360 - ((float)360)/((float)picker.hueView.getMeasuredHeight())*(y));
                // Wraps 360 to 0 so the hue stays in [0, 360).
                if (hue == (float)360)
                  hue = (float)0;
                picker.setHue(hue);
            }
            picker.updateSwatches();
            // Consuming down, move and up keeps the moves coming; any other action returns false.
            return true;
        }
        return false;
    }
}
