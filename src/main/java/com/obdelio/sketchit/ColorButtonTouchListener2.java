/*
 * Highlights a color swatch while it is pressed by tinting its parent border layout light gray,
 * and restores dark gray on release, cancel or an outside touch.
 */
package com.obdelio.sketchit;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

class ColorButtonTouchListener2 implements View.OnTouchListener
{
	final ColorPickerDialog2 dialog;
	
	ColorButtonTouchListener2(ColorPickerDialog2 dialog)
	{
		this.dialog = dialog;
	}
	
	
	@Override
	public boolean onTouch(final View v, final MotionEvent event)
	{
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				((LinearLayout)(((Button)v).getParent()))
														.setBackgroundColor(Color.rgb(200, 200, 200));
			break;
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				((LinearLayout)(((Button)v).getParent()))
													.setBackgroundColor(Color.rgb(50, 50, 50));
			break;
		}
		// Returning false lets the button go on handling the touch, so its click listener still
		// fires after ACTION_UP.
		return false;
	}
}
