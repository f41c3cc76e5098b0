/*
 * Gives a button visible press feedback by tinting its top compound drawable red on touch down and
 * clearing the tint on touch up.
 */
package com.obdelio.sketchit;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class ColorFilterTouchListener implements View.OnTouchListener {
  final GameScreen screen;
    
  ColorFilterTouchListener(GameScreen screen) {
    this.screen = screen;
  }
  
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      Button button = (Button) v;
      Drawable drawable[] = button.getCompoundDrawables();
      // Index 1 of getCompoundDrawables is the top drawable, so the button must have one there or
      // the next line throws.
      Drawable img = drawable[1];
      img.setColorFilter(0xffff0000, PorterDuff.Mode.MULTIPLY);
      button.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
    }
    else if (event.getAction() == MotionEvent.ACTION_UP) {
      Button button = (Button) v;
      Drawable drawable[] = button.getCompoundDrawables();
      Drawable img = drawable[1];
      img.clearColorFilter();
      button.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
    }
    // Returning false leaves the event unconsumed, so the button's normal press and click handling
    // still runs.
    return false;
  }
}
