/*
 * Plays the click sound, shows dialog 17 and then removes dialog 13, so the new dialog is opened
 * before the old one is discarded.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class LoginDialogListener implements View.OnClickListener {
    final LoginScreen screen;

    LoginDialogListener(LoginScreen loginScreen) {
        this.screen = loginScreen;
    }

    @Override
    public void onClick(View view) {
        Audio.playVariation(R.raw.click);
        this.screen.showDialog(17);
        this.screen.removeDialog(13);
    }
}
