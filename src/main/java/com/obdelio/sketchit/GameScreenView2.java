/*
 * A FullscreenDialog builder that also keeps a reference to the GameScreen it was made for.
 */
package com.obdelio.sketchit;

import android.content.Context;

class GameScreenView2 extends FullscreenDialog.Builder {
  final GameScreen screen;
  
  GameScreenView2(GameScreen screen, Context context) {
    super(context);
    this.screen = screen;
  }
}
