/*
 * Wraps touches on the drawing area. Each event is first forwarded to the area, and its result is
 * returned unchanged, so the area's own handling decides whether the touch is consumed. On a
 * finger lift it may also reveal the undo button.
 */
package com.obdelio.sketchit;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class UndoButtonTouchListener implements View.OnTouchListener {
    final GameScreen screen;

    UndoButtonTouchListener(GameScreen screen) {
        this.screen = screen;
    }

    public boolean onTouch(View v, MotionEvent event) {
        boolean res = this.screen.drawArea.onTouchEvent(event);
        // After a finished stroke, reveal the undo button for owners of the premium artist kit
        if (event.getAction() == MotionEvent.ACTION_UP && (this.screen.isFreeDoodleMode || this.screen.drawArea.isEditable()) && this.screen.drawArea.isRedrawPending() && ((Button) this.screen.findViewById(R.id.undobutton)).getVisibility() == View.GONE && PolarisNet.getAttributeValueInteger("premiumArtistKit", 0) == 1) {
            ((Button) this.screen.findViewById(R.id.undobutton)).setVisibility(View.VISIBLE);
        }
        return res;
    }
}
