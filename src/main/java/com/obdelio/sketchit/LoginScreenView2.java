/*
 * A FullscreenDialog builder that also keeps a reference to the LoginScreen it was made for.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LoginScreenView2 extends FullscreenDialog.Builder {
  final LoginScreen screen;
  
  LoginScreenView2(LoginScreen screen, Context context) {
    super(context);
    this.screen = screen;
  }
}
