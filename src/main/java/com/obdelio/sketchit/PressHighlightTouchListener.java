/*
 * Tints a pressed button's top compound drawable with a fixed multiply color filter on touch down
 * and clears the filter on touch up. The event is never consumed.
 */
package com.obdelio.sketchit;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class PressHighlightTouchListener implements View.OnTouchListener {
    final LobbyScreen screen;

    PressHighlightTouchListener(final LobbyScreen lobby) {
        screen = lobby;
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The view must be a Button with a drawable in the top slot. Index 1 of
            // getCompoundDrawables is the top drawable, and an empty slot would make
            // setColorFilter fail.
            Button pressedButton = (Button) arg0;
            Drawable buttonDrawable = pressedButton.getCompoundDrawables()[1];
            buttonDrawable.setColorFilter(0xffff0000, PorterDuff.Mode.MULTIPLY);
            // Puts the filtered drawable back in the top slot. The left, right and bottom slots
            // are set to null.
            pressedButton.setCompoundDrawablesWithIntrinsicBounds(null, buttonDrawable, null, null);

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            Button pressedButton = (Button) arg0;
            Drawable buttonDrawable = pressedButton.getCompoundDrawables()[1];
            buttonDrawable.clearColorFilter();
            pressedButton.setCompoundDrawablesWithIntrinsicBounds(null, buttonDrawable, null, null);
        }

        // Returning false lets the button's normal click handling still run.
        return false;
    }
}
