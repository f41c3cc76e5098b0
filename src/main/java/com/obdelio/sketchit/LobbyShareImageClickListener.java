/*
 * Downloads the bundle's image and, if a file name comes back, shares the saved file through a
 * send intent with a FileProvider content URI and read access granted; when no app can take the
 * intent, it shows an "Unsupported" toast.
 */
package com.obdelio.sketchit;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.obdelio.engine.helper.UrlImageDownloadHelper;

import java.io.File;

class LobbyShareImageClickListener implements View.OnClickListener {
    final LobbyScreen screen;
    final Bundle bundle;

    LobbyShareImageClickListener(LobbyScreen screen, Bundle bundle) {
        this.screen = screen;
        this.bundle = bundle;
    }

    public void onClick(View v) {
        String filename = UrlImageDownloadHelper.downloadImage(v.getContext(), false, false, "http://" + SessionManager.primaryHost + "/image.php?name=" + bundle.getString("image"), bundle.getString("playerName"));
        // An empty name means no file was saved, and nothing is shared.
        if (filename.length() > 0) {
            // This path must match where the download helper stores the file: the SketchIt folder
            // on external storage.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/SketchIt/" + filename);
            // The package name serves as the FileProvider authority, so the manifest's provider
            // must use it and cover that folder.
            Uri r = FileProvider.getUriForFile(screen, screen.getPackageName(), file);
            Intent shareIntent = androidx.core.app.ShareCompat.IntentBuilder.from(screen).setStream(r).setType("text/html").getIntent().setAction(Intent.ACTION_SEND).setDataAndType(r, "image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                screen.startActivity(shareIntent);
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(v.getContext(), "Unsupported", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
