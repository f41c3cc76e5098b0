/*
 * Starts a login attempt from the registration form. When the network is up and no login task is
 * running, it takes the stored token and email plus the typed username. It then sets the static
 * login flags and launches a LoginTask, which it keeps in a static field.
 */
package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

class LoginSubmitClickListener implements View.OnClickListener { 

    final LoginScreen screen;

    LoginSubmitClickListener(LoginScreen screen) { 
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        // The running-task check keeps repeated taps from starting a second LoginTask.
        if (!screen.isNetworkConnected() || screen.isLoginTaskRunning()) {
            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(screen);
        // Missing keys read as empty strings, not null.
        String loginToken = preferences.getString("loginToken", "");
        String loginEmail = preferences.getString("loginEmail", "");
        String username = ((EditText) screen.findViewById(R.id.registrationUsername)).getText().toString();
        
        // The static flags are set before the task starts, and emailRetryUsed is reset for each
        // new attempt.
        LoginScreen.awaitingLogin = true;
        LoginScreen.emailRetryUsed = false;
        LoginScreen.loginTask = (LoginTask) new LoginTask(screen, loginEmail, 
                loginToken, username).execute();
    }
}
