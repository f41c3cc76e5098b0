/*
 * Tints a button's top compound drawable red with MULTIPLY when it is pressed and clears the tint
 * when it is released.
 */
package com.obdelio.sketchit;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class ButtonTintTouchListener implements View.OnTouchListener {

    final LoginScreen loginScreen;

    ButtonTintTouchListener(LoginScreen loginScreen1) {
        loginScreen = loginScreen1;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            Button b = (Button) view;
            // Compound drawables come in the order left, top, right, bottom, so index 1 is the
            // drawable above the text.
            Drawable button_icon = b.getCompoundDrawables()[1];
            button_icon.setColorFilter(0xFFFF0000, PorterDuff.Mode.MULTIPLY);
            b.setCompoundDrawablesWithIntrinsicBounds(null, button_icon, null, null);
        } else if(event.getAction() == MotionEvent.ACTION_UP) {
            Button b = (Button) view;
            Drawable button_icon = b.getCompoundDrawables()[1];
            button_icon.clearColorFilter();
            b.setCompoundDrawablesWithIntrinsicBounds(null, button_icon, null, null);
        }
        // Returning false leaves the event unconsumed, so the button's own press and click
        // handling still runs.
        return false;
    }
}
