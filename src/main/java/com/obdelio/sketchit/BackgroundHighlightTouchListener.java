/*
 * Tints a touched view's background with a fixed multiply color filter when the finger goes down
 * and clears the filter when it lifts. The lobby reference is stored but not read here.
 */
package com.obdelio.sketchit;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

class BackgroundHighlightTouchListener implements View.OnTouchListener {
    final LobbyScreen screen;

    BackgroundHighlightTouchListener(final LobbyScreen lobby) {
        screen = lobby;
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                arg0.getBackground().setColorFilter(0xffff0000, PorterDuff.Mode.MULTIPLY);

                break;
            case MotionEvent.ACTION_UP:
                arg0.getBackground().clearColorFilter();
                break;
        }

        // Returning false leaves the touch unconsumed, so click listeners and the view's own
        // handling still receive it.
        return false;
    }
}
