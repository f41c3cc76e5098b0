/*
 * Plays a click sound, shows dialog 3, then removes dialog 13 so that it is built anew the next
 * time it opens.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class LoginOptionClickListener implements View.OnClickListener {

    final LoginScreen loginScreen;

    LoginOptionClickListener(LoginScreen loginScreen1) {
        loginScreen = loginScreen1;
    }

    @Override
    public void onClick(View v) {
        Audio.playVariation(R.raw.click);
        loginScreen.showDialog(3);
        loginScreen.removeDialog(13);
    }
}
