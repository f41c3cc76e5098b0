/*
 * Gives press feedback to a color swatch in the picker grid by tinting the LinearLayout that
 * frames it. The frame turns light gray while pressed and dark gray again on release, unless the
 * swatch is the selected one.
 */
package com.obdelio.sketchit;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

class ColorButtonTouchListener implements View.OnTouchListener {

    final ColorPickerDialog pickerDialog;

    ColorButtonTouchListener(ColorPickerDialog pickerDialog) {
        this.pickerDialog = pickerDialog;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            ((LinearLayout) ((Button) view).getParent()).setBackgroundColor(Color.rgb(200, 200, 200));
        }

        else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
            // Needs the Boolean tag under R.id.text2 that ColorPickerDialog puts on every swatch
            // button; the cast and unboxing depend on it being there.
            boolean isSelected = (Boolean) view.getTag(R.id.text2);

            if (!isSelected) {
                ((LinearLayout) ((Button) view).getParent()).setBackgroundColor(Color.rgb(50, 50, 50));
            }
        }

        // Returning false leaves the event unconsumed, so the button still gets its click.
        return false;
    }
}
