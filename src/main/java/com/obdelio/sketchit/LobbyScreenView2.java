/*
 * A FullscreenDialog builder that also keeps a reference to the LobbyScreen it was made for.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LobbyScreenView2 extends FullscreenDialog.Builder {
  final LobbyScreen screen;
  
  LobbyScreenView2(LobbyScreen screen, Context context) {
    super(context);
    this.screen = screen;
  }
}
