/*
 * Compares the installed app's version code with the required code carried in the message's what
 * field, and shows a long toast when the installed code is lower.
 */
package com.obdelio.sketchit;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class VersionCheckHandler extends Handler {

    final LoginScreen loginScreen;
    final Context context;

    VersionCheckHandler(LoginScreen loginScreen1, Context context1) {
        loginScreen = loginScreen1;
        context = context1;
    }

    @Override
    public void handleMessage(Message msg) {
        // If the package lookup fails, the version stays 0, so any positive required code counts
        // as outdated. For example, what 12 against installed 10 shows the toast, while against 12
        // it does not.
        int versionCode = 0;
        try {
            versionCode = loginScreen.getPackageManager().getPackageInfo(loginScreen.getPackageName(), 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (versionCode < msg.what) {
            Toast.makeText(context, loginScreen.getText(R.string.versionOutdatedMessage), Toast.LENGTH_LONG).show();
        }
    }
}
