/*
 * Tints a login button's top icon red while it is pressed and clears the tint on release.
 */
package com.obdelio.sketchit;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class LoginButtonTouchListener2 implements View.OnTouchListener {
	final LoginScreen screen;
	LoginButtonTouchListener2(LoginScreen screen) { this.screen = screen; }

	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			Button button = (Button)v;
			Drawable[] temp = button.getCompoundDrawables();
			// getCompoundDrawables returns left, top, right, bottom, so index 1 is the top icon; a
			// button without one throws NullPointerException here.
			Drawable d1 = temp[1];
			
			d1.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
			// Setting only the top slot drops any left, right or bottom drawable the button had.
			button.setCompoundDrawablesWithIntrinsicBounds(null, d1, null, null);
		} else if(event.getAction() == MotionEvent.ACTION_UP){
			Button button = (Button)v;
			Drawable[] temp = button.getCompoundDrawables();
			Drawable d1 = temp[1];
			
			d1.clearColorFilter();
			button.setCompoundDrawablesWithIntrinsicBounds(null, d1, null, null);
		}
		
		// Returning false leaves the event unconsumed, so the button's own press and click
		// handling still run.
		return false;
	}
}
