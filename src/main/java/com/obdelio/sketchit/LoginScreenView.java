/*
 * A fullscreen dialog builder created on the given context that also keeps a reference to the
 * login screen.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LoginScreenView extends FullscreenDialog.Builder {
    final LoginScreen screen;

    LoginScreenView(final LoginScreen login, final Context context) {
        super(context);
        screen = login;
    }
}
