/*
 * On click, downloads the sketch named by the bundle's id and playerName, then offers the saved
 * file to other apps through a send intent. The helper returns the saved file's name, and an empty
 * result skips sharing. The file is handed over as a FileProvider content URI, not as a raw path.
 */
package com.obdelio.sketchit;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.obdelio.engine.helper.UrlImageDownloadHelper;

import java.io.File;

class GameScreenShareClick extends java.lang.Object implements View.OnClickListener {
    
    final GameScreen screen;
    final Bundle args;

    GameScreenShareClick (GameScreen screen, Bundle args) {
        super();
        this.screen = screen;
        this.args = args;
    }

    public void onClick (View v) {
        String result = UrlImageDownloadHelper.downloadImage(v.getContext(), false, true, "http://" + SessionManager.primaryHost + "/sketch.php?id=" + args.getInt("id"), args.getString("playerName"));
        if(result.length() > 0)
        {
            // The returned name is resolved inside a fixed folder under external storage.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SketchIt/" + result);
            // The authority is the package name, so a FileProvider must be declared with that
            // authority or getUriForFile throws.
            Uri uriToImage = FileProvider.getUriForFile(screen, screen.getPackageName(), file);
            Intent shareIntent = ShareCompat.IntentBuilder.from(screen).setStream(uriToImage).setType("text/html").getIntent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setDataAndType(uriToImage, "image/*");
            // Gives the receiving app temporary read access to the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                screen.startActivity(shareIntent);
            }
            catch(ActivityNotFoundException e) {
                // Reached when no installed app accepts the send intent.
                Toast.makeText(v.getContext(), "Unsupported", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
