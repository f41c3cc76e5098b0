/*
 * Tints the top compound drawable of a login button on touch down and clears the tint on touch up,
 * re-setting the drawable on the button each time. The listener returns false, so the button still
 * receives the event and its click handling runs.
 */
package com.obdelio.sketchit;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class LoginButtonTouchListener implements View.OnTouchListener {
    final LoginScreen screen;

    LoginButtonTouchListener(LoginScreen loginScreen) {
        this.screen = loginScreen;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Button button;
        Drawable drawable;
        // Tint the button's top drawable red while it is pressed
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            button = (Button) view;
            // Index 1 of the left, top, right, bottom array is the top drawable, which the button
            // must have.
            drawable = button.getCompoundDrawables()[1];
            drawable.setColorFilter(-65536, PorterDuff.Mode.MULTIPLY);
            // Null on the other three sides means only the top drawable stays on the button.
            button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            button = (Button) view;
            drawable = button.getCompoundDrawables()[1];
            drawable.clearColorFilter();
            button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
        return false;
    }
}
