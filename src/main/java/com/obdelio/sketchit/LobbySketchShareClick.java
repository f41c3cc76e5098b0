/*
 * On click, downloads the sketch named by the bundle's id and playerName and shares the saved file
 * through a send intent started from the lobby. An empty file name from the helper skips sharing.
 * The file leaves the app as a FileProvider content URI.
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

class LobbySketchShareClick extends java.lang.Object implements View.OnClickListener {
    
    final LobbyScreen lobby;
    final Bundle args;

    LobbySketchShareClick (LobbyScreen lobby, Bundle args) {
        super();
        this.lobby = lobby;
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
            Uri uriToImage = FileProvider.getUriForFile(lobby, lobby.getPackageName(), file);
            Intent shareIntent = androidx.core.app.ShareCompat.IntentBuilder.from(lobby).setStream(uriToImage).setType("text/html").getIntent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setDataAndType(uriToImage, "image/*");
            // Gives the receiving app temporary read access to the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                lobby.startActivity(shareIntent);
            }
            catch(ActivityNotFoundException e) {
                // Reached when no installed app accepts the send intent.
                Toast.makeText(v.getContext(), "Unsupported", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
