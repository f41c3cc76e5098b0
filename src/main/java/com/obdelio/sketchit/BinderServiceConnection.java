/*
 * Keeps the lobby's connectionSession in step with a bound service. It is set from the binder on
 * connect and set back to null on disconnect, so any reader has to handle null.
 */
package com.obdelio.sketchit;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.remote.service.session.SessionHolder;

class BinderServiceConnection implements ServiceConnection {

    final LobbyScreen lobby;

    BinderServiceConnection(LobbyScreen lobby1) {
        lobby = lobby1;
    }

    @Override
    public void onServiceConnected(ComponentName arg0, IBinder binder) {
        lobby.connectionSession = SessionHolder.Stub.asInterface(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        lobby.connectionSession = null;
    }

};
