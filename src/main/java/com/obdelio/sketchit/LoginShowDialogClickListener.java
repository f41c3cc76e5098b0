/*
 * Plays a click and shows managed dialog 2 on the login screen.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class LoginShowDialogClickListener implements View.OnClickListener { 

    final LoginScreen screen;

    LoginShowDialogClickListener(LoginScreen screen) { 
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        Audio.playVariation(R.raw.click);
        // showDialog builds the dialog on the first call and reuses it afterwards.
        screen.showDialog(2);
    }

}
