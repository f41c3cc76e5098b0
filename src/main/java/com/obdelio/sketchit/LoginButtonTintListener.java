/*
 * Tints a touched button's top compound drawable red on press and clears the tint on release.
 */
package com.obdelio.sketchit;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;

class LoginButtonTintListener implements OnTouchListener {
	final LoginScreen login;

	LoginButtonTintListener(LoginScreen login) {
		this.login = login;
	}

	@SuppressWarnings("deprecation")
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Button btn = ((Button) v);
			// Index 1 is the top slot in the order left, top, right, bottom. The button must have
			// a top drawable, or setColorFilter throws on null.
			Drawable imgDrawable = ((Button) v).getCompoundDrawables()[1];
			imgDrawable.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
			// Setting the drawables again puts the tinted image back in the top slot at its
			// intrinsic size and leaves the other three slots empty.
			btn.setCompoundDrawablesWithIntrinsicBounds(null, imgDrawable, null, null);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			Button btn = ((Button) v);
			Drawable imgDrawable = ((Button) v).getCompoundDrawables()[1];
			imgDrawable.clearColorFilter();
			btn.setCompoundDrawablesWithIntrinsicBounds(null, imgDrawable, null, null);
		}
		// Returns false so the button still handles the touch as a normal click.
		return false;
	}
}
