/*
 * Gives red press feedback to a currency button. On touch down its top image is multiplied by
 * opaque red, and on touch up the filter is cleared; the click itself is still handled by the
 * button.
 */
package com.obdelio.sketchit;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class GameScreenPressFeedbackTouchListener implements View.OnTouchListener { 

    final GameScreen screen;

    GameScreenPressFeedbackTouchListener(GameScreen screen) { 
        this.screen = screen;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            Button currencyButton = (Button) view;
            // The coin image is the top compound drawable, at index 1, and must be present for the
            // filter call.
            Drawable coinImage = currencyButton.getCompoundDrawables()[1];
            // Multiplying by 0xFFFF0000 zeroes green and blue and keeps red, so the image turns
            // red.
            coinImage.setColorFilter(0xFFFF0000, PorterDuff.Mode.MULTIPLY);
            // Reassigning the top slot applies the tinted drawable and clears the left, right and
            // bottom drawables.
            currencyButton.setCompoundDrawablesWithIntrinsicBounds( null, coinImage, null, null);
        }
        else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            Button currencyButton = (Button) view;
            Drawable coinImage = currencyButton.getCompoundDrawables()[1];
            coinImage.clearColorFilter();
            currencyButton.setCompoundDrawablesWithIntrinsicBounds( null, coinImage, null, null);
        }

        // The event is not consumed, so a normal click still follows.
        return false;
    }
}
