/*
 * Gives a Button pressed feedback by tinting its top compound drawable red on touch-down and
 * clearing that tint on touch-up, without consuming the event.
 */
package com.obdelio.sketchit;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class ButtonPressTintListener implements android.view.View.OnTouchListener {
    final LobbyScreen lobbyScreen;

    ButtonPressTintListener(LobbyScreen lobbyScreen) {
        this.lobbyScreen = lobbyScreen;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The view must be a Button with a drawable in the top slot. Index 1 of
            // getCompoundDrawables() is the top one, in the order left, top, right, bottom.
            Button myButton = (Button) v;
            Drawable img = myButton.getCompoundDrawables()[1];
            img.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
            // Putting the drawable back into the top slot makes the button pick up the change. The
            // other slots are set to null by this call.
            myButton.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            Button myButton = (Button) v;
            Drawable img = myButton.getCompoundDrawables()[1];
            img.clearColorFilter();
            myButton.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
        }
        // false lets the Button's own click handling still receive the touch.
        return false;
    }


}
