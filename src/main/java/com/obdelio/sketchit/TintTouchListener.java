/*
 * Touch handler that tints a view's background red while it is pressed and clears the tint when
 * the finger lifts.
 */
package com.obdelio.sketchit;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

class TintTouchListener implements View.OnTouchListener {

	final LobbyScreen lobbyScreen;

	TintTouchListener(LobbyScreen lobbyScreen)
	{
		this.lobbyScreen = lobbyScreen;
	}

	@Override
	public boolean onTouch(View aView, MotionEvent aEvent)
	{
		switch (aEvent.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// MULTIPLY with opaque red keeps only the background's red channel.
				aView.getBackground().setColorFilter(0xFFFF0000, PorterDuff.Mode.MULTIPLY);
				break;
			case MotionEvent.ACTION_UP:
				aView.getBackground().clearColorFilter();
				break;
		}
		// Returning false leaves the event unconsumed, so the view's normal click handling still
		// runs.
		return false;
	}

}
