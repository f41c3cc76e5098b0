/*
 * Tints a button's top compound drawable red while the button is pressed and clears the tint on
 * release. The button's own click handling is left untouched.
 */
package com.obdelio.sketchit;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class GameScreenPressFeedbackTouchHandler implements View.OnTouchListener { 

    final GameScreen screen;

    GameScreenPressFeedbackTouchHandler(GameScreen screen) { 
        this.screen = screen;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            Button point = (Button) view;
            // Index 1 is the top slot of the left, top, right, bottom array, so the button must
            // have a top drawable.
            Drawable dot = point.getCompoundDrawables()[1];
            // MULTIPLY with opaque red keeps only the red channel of the image.
            dot.setColorFilter(0xFFFF0000, PorterDuff.Mode.MULTIPLY);
            // The filtered drawable is put back in the top slot, with the other three slots set to
            // null.
            point.setCompoundDrawablesWithIntrinsicBounds(null, dot, null, null);
        } 

        else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            Button point = (Button) view;
            Drawable dot = point.getCompoundDrawables()[1];
            dot.clearColorFilter();
            point.setCompoundDrawablesWithIntrinsicBounds(null, dot, null, null);
        }

        // Returning false lets the event continue to the button's click handling.
        return false;
    }
}
