/*
 * Darkens a view's background to its red channel while pressed and clears the filter on release.
 */
package com.obdelio.sketchit;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

class LobbyViewTouchListener implements View.OnTouchListener {
	final LobbyScreen screen;
	LobbyViewTouchListener(LobbyScreen screen) { this.screen = screen; }

	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			//change background to red
			v.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
			break;
		case MotionEvent.ACTION_UP:
			//change background color back to normal
			v.getBackground().clearColorFilter();
			break;
		}
		
		return false;
	}
}
