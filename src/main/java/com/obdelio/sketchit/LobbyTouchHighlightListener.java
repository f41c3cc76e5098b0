/*
 * Tints a touched view's background red while it is pressed and clears the tint on release.
 */
package com.obdelio.sketchit;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class LobbyTouchHighlightListener implements OnTouchListener {
	final LobbyScreen lobby;

	LobbyTouchHighlightListener(LobbyScreen lobby) {
		this.lobby = lobby;
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
			break;
		case MotionEvent.ACTION_UP:
			v.getBackground().clearColorFilter();
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own press and click handling
		// still runs.
		return false;
	}
}
