/*
 * Shows reply strings delivered as handler messages in long toasts. Replies starting with "ok" or
 * "OK" produce nothing.
 */
package com.obdelio.sketchit;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class LoginToastHandler extends Handler {
    final LoginScreen loginScreen;
    final Context context;

    LoginToastHandler(LoginScreen loginScreen, Context context) {
        this.loginScreen = loginScreen;
        this.context = context;
    }

    @Override
    public void handleMessage(Message inputMessage) {

        // obj must be a String. The check matches only these two spellings, so a reply starting
        // with "Ok" is still shown as a toast.
        if (((String) inputMessage.obj).startsWith("ok") || ((String) inputMessage.obj).startsWith("OK")) {

        } else {
            Toast.makeText(context, (String) inputMessage.obj, Toast.LENGTH_LONG).show();
        }
    }
}
