/*
 * Runs the login handshake on a background thread. doInBackground waits for PolarisNet to
 * initialise, connects, and builds a LoginQueryMessage. The message carries protocol version,
 * service token, app version code, user name, device id, language, network type and hashed Google
 * account names, and goes to PolarisNet.doLogin. Which fields the constructor received decides the
 * message variant: email and password, email only, or neither.
 */
package com.obdelio.sketchit;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.obdelio.engine.helper.DeviceIdHelper;
import com.obdelio.engine.polarismultiplayer.PolarisMultiplayerActivity;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.util.Locale;

public class LoginTask extends AsyncTask  {

    /**
     * Must be a PolarisMultiplayerActivity at run time, because doInBackground casts it to read
     * the protocol version and service token. A failed cast is caught like any other error.
     */
    private AppCompatActivity activity;
    /**
     * Every constructor overwrites this. Passing null makes doInBackground skip connecting and
     * logging in.
     */
    private String userName = "";
    private String displayName;
    private String sessionKey = "";
    /**
     * Together with accountPassword this picks the login variant; both null gives the plain login
     * with no account fields.
     */
    private String accountEmail = null;
    private String accountPassword = null;

    public LoginTask(AppCompatActivity appCompatActivity, String playerDisplayName, String playerName) {
        activity = appCompatActivity;
        displayName = playerDisplayName;
        userName = playerName;
        accountEmail = null;
        accountPassword = null;
    }

    /**
     * Email-only login: the password stays null, so doInBackground uses putLoginWithOneExtra.
     */
    public LoginTask(AppCompatActivity appCompatActivity, String playerDisplayName, String playerName, String email) {
        activity = appCompatActivity;
        displayName = playerDisplayName;
        userName = playerName;
        accountEmail = email;
        accountPassword = null;
    }

    /**
     * Email and password login, built with putLoginWithTwoExtras.
     */
    public LoginTask(AppCompatActivity appCompatActivity, String playerDisplayName, String playerName, String email, String password) {
        activity = appCompatActivity;
        displayName = playerDisplayName;
        userName = playerName;
        accountEmail = email;
        accountPassword = password;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    protected Object doInBackground(Object... objs) {
        // Polls up to 10 times at 500 ms, so the task waits at most about 5 seconds for PolarisNet
        // before giving up with null.
        for (int i=0; i < 10; i++) {
            if (!PolarisNet.isInitialized()) {
                try { Thread.sleep(500L); } catch (InterruptedException e) { e.printStackTrace(); }
            } else {
                break;
            }
        }
        if (!PolarisNet.isInitialized()) {
            return null;
        }

        if (userName != null) {
            try {
                PolarisNet.connect();
                LoginQueryMessage msg = new LoginQueryMessage((short) 257);
                // Set before the message is filled in; it is cleared again if building or
                // sending the message fails below.
                LoginScreen.awaitingLogin = true;
                ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                int networkType = 0;
                int networkSubType = 0;
                // getActiveNetworkInfo returns null when no network is active; type and subtype
                // then stay 0.
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    networkType = networkInfo.getType();
                    networkSubType = networkInfo.getSubtype();
                }

                String accountHashes = "";
                try {
                    // Each Google account becomes an MD5 of its type plus name, joined by ";", so
                    // two accounts give "hashA;hashB". An exception stops the loop, keeps the
                    // hashes gathered so far, and lets the login go ahead.
                    for (Account account: AccountManager.get(activity).getAccountsByType("com.google")) {
                        accountHashes += (accountHashes.length() > 0 ? ";" : "") + SessionManager.md5(account.type + account.name);
                    }
                } catch (Exception ex) {
                    Log.i("Exception", "Exception:" + ex);
                }

                String accountEmailStuff;
                String accountPasswordStuff;
                // A password is used only together with an email; a password without an email
                // falls through to the plain login.
                if (accountEmail != null && accountPassword != null) {
                    accountEmailStuff = accountEmail;
                    accountPasswordStuff = accountPassword;
                }  else if (accountEmail != null) {
                    accountEmailStuff = accountEmail;
                    accountPasswordStuff = null;
                } else {
                    accountEmailStuff = null;
                    accountPasswordStuff = null;
                }

                if (accountPasswordStuff != null) {
                    // Same fields as the other two variants, with email and password inserted
                    // after the device id.
                    msg.putLoginWithTwoExtras(
                        ((PolarisMultiplayerActivity)activity).getPolarisNetProtocolVersion(),
                        ((PolarisMultiplayerActivity)activity).getPolarisNetServiceToken(),
                        activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode,
                        userName,
                        DeviceIdHelper.getDeviceId(activity),
                        accountEmailStuff,
                        accountPasswordStuff,
                        Locale.getDefault().getLanguage().toLowerCase(),
                        true,
                        networkType,
                        networkSubType,
                        0,
                        accountHashes
                    );
                } else if (accountEmailStuff != null) {
                    msg.putLoginWithOneExtra(
                        ((PolarisMultiplayerActivity)activity).getPolarisNetProtocolVersion(),
                        ((PolarisMultiplayerActivity)activity).getPolarisNetServiceToken(),
                        activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode,
                        userName,
                        DeviceIdHelper.getDeviceId(activity),
                        accountEmailStuff,
                        Locale.getDefault().getLanguage().toLowerCase(),
                        true,
                        networkType,
                        networkSubType,
                        0,
                        accountHashes
                    );
                } else {
                    msg.putLoginWithNote(
                        ((PolarisMultiplayerActivity)activity).getPolarisNetProtocolVersion(),
                        ((PolarisMultiplayerActivity)activity).getPolarisNetServiceToken(),
                        activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode,
                        userName,
                        DeviceIdHelper.getDeviceId(activity),
                        Locale.getDefault().getLanguage().toLowerCase(),
                        true,
                        networkType,
                        networkSubType,
                        0,
                        accountHashes
                    );
                }
                PolarisNet.doLogin(msg);
                PolarisNet.enableExtendedActiveTimeout(false);

                // Players and requests are cleared only after doLogin returns, so entries from an
                // earlier session do not carry into the new one.
                SessionManager.clearPlayers();
                SessionManager.clearRequests();
            } catch (Exception e) {
                e.printStackTrace();
                LoginScreen.awaitingLogin = false;
            }
        }
        // Returns null on every path, success included.
        return null;
    }

}
