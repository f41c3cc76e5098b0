/*
 * Receives completion of a Play services Task<Void>. onComplete is empty, so the task's success or
 * failure has no effect here.
 */
package com.obdelio.sketchit;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class LoginCompleteListener implements OnCompleteListener<Void> {

    final LoginScreen loginScreen;

    LoginCompleteListener(LoginScreen loginScreenInstance) {
        loginScreen = loginScreenInstance;
    }

    @Override
    public void onComplete(Task<Void> task) {
    }

}
