/*
 * A FullscreenDialog.Builder that keeps the LoginScreen it serves and otherwise behaves as the
 * base builder.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LoginPopupView extends FullscreenDialog.Builder {

    final LoginScreen loginScreen;

    LoginPopupView(LoginScreen loginScreenInstance, Context context) {
        super(context);
        loginScreen = loginScreenInstance;
    }

}
