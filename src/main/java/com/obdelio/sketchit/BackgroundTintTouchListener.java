/*
 * Tints a touched view's background red while a finger is down and clears the tint when the finger
 * lifts.
 */
package com.obdelio.sketchit;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

class BackgroundTintTouchListener implements View.OnTouchListener {
    final LobbyScreen lobbyScreen;

    BackgroundTintTouchListener(LobbyScreen lobbyScreen) {
        this.lobbyScreen = lobbyScreen;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // MULTIPLY blends red into the existing background rather than replacing it. The
                // view must have a background drawable.
                v.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
                break;

            case MotionEvent.ACTION_UP:
                v.getBackground().clearColorFilter();
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own press and click handling
        // still run.
        return false;
    }
}
