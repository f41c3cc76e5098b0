/*
 * On click, plays the click sound, then shows login dialog 0 before removing dialog 13 from the
 * login screen.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class LoginDialogButtonListener implements View.OnClickListener {
    final LoginScreen loginScreen;

    LoginDialogButtonListener(LoginScreen loginScreen) {
        this.loginScreen = loginScreen;
    }

    @Override
    public void onClick(View v) {
        Audio.playVariation(R.raw.click);
        loginScreen.showDialog(0);
        loginScreen.removeDialog(13);
    }
}
