/*
 * On click, asks UrlImageDownloadHelper to fetch the sketch image for the bundle's id from
 * SessionManager.primaryHost, naming it after the bundle's playerName.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;

import com.obdelio.engine.helper.UrlImageDownloadHelper;

class GameScreenSaveImageClick extends java.lang.Object implements View.OnClickListener {
    
    final GameScreen screen;
    final Bundle args;

    GameScreenSaveImageClick (GameScreen screen, Bundle args) {
        super();
        this.screen = screen;
        this.args = args;
    }

    public void onClick (View v) {
        // The bundle should hold an int under id, because Bundle.getInt returns 0 for a missing
        // key and the request would then ask for sketch 0.
        UrlImageDownloadHelper.downloadImage(v.getContext(), true, true, "http://" + SessionManager.primaryHost + "/sketch.php?id=" + args.getInt("id"), args.getString("playerName"));
    }
}
