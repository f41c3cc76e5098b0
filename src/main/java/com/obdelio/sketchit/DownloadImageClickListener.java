/*
 * Starts a download of a sketch image and passes the bundle's player name along. The URL is built
 * from SessionManager.primaryHost and the bundle's id; id 42 gives /sketch.php?id=42 on that host.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;

import com.obdelio.engine.helper.UrlImageDownloadHelper;

class DownloadImageClickListener implements View.OnClickListener {
    final LobbyScreen lobbyScreen;
    final Bundle bundle;
    DownloadImageClickListener(LobbyScreen aLobbyScreen, Bundle aBundle) {lobbyScreen = aLobbyScreen; bundle = aBundle;}
    public void onClick(View v) {
        UrlImageDownloadHelper.downloadImage(v.getContext(), true, true, "http://" + SessionManager.primaryHost + "/sketch.php?id=" + bundle.getInt("id"), bundle.getString("playerName"));
    }
}
