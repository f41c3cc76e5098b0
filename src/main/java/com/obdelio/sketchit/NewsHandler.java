/*
 * Treats each message's what field as a news revision. Lobby dialog 3 is shown only when that
 * revision is newer than the stored latest_news_revision. The revision is stored before the dialog
 * opens, so each one is shown once.
 */
package com.obdelio.sketchit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

class NewsHandler extends Handler {

    final LobbyScreen lobby;
    final Context context;

    NewsHandler(LobbyScreen lobbyScreen, Context contextInstance) {
        lobby = lobbyScreen;
        context = contextInstance;
    }

    @Override
    public void handleMessage(Message msg) {
        // With 4 stored and what equal to 5, the dialog shows and 5 is stored; a later 5 or lower
        // shows nothing.
        if (PreferenceManager.getDefaultSharedPreferences(context).getInt("latest_news_revision", 0) < msg.what) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putInt("latest_news_revision", msg.what);
            editor.commit();
            lobby.showDialog(3);
        }
    }

}
