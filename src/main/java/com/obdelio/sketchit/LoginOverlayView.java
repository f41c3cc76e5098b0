/*
 * Builder for a full-screen dialog that keeps a reference to the login screen that owns it.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LoginOverlayView extends FullscreenDialog.Builder {
    final LoginScreen loginScreen;

    LoginOverlayView(LoginScreen loginScreen, Context context) {
        super(context);
        this.loginScreen = loginScreen;
    }
}
