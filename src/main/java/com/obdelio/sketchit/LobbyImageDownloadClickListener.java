/*
 * Downloads the sketch image named in the stored bundle from SessionManager.primaryHost, passing
 * the bundle's player name to the helper.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;

import com.obdelio.engine.helper.UrlImageDownloadHelper;

class LobbyImageDownloadClickListener implements View.OnClickListener {
    final LobbyScreen screen;
    final Bundle bundle;

    LobbyImageDownloadClickListener(LobbyScreen screen, Bundle bundle) {
        this.screen = screen;
        this.bundle = bundle;
    }

    public void onClick(View v) {
        // The first flag is true here; the share listener passes false and uses the file name this
        // call returns.
        UrlImageDownloadHelper.downloadImage(v.getContext(), true, false, "http://" + SessionManager.primaryHost + "/image.php?name=" + bundle.getString("image"), bundle.getString("playerName"));
    }
}
