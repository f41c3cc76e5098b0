/*
 * Starts the Google sign-in flow from the screen's client. The result comes back to the activity's
 * onActivityResult under request code 13378.
 */
package com.obdelio.sketchit;

import android.content.Intent;
import android.view.View;

class LoginIntentClickListener implements View.OnClickListener { 

    final LoginScreen screen; 

    LoginIntentClickListener(LoginScreen screen) { 
        this.screen = screen ;
    }

    @Override
    public void onClick(View v) {
        Intent intent = screen.googleSignInClient.getSignInIntent();
        screen.startActivityForResult(intent, 13378);
    }
}
