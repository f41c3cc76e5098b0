/*
 * Saves the current drawing while this player may draw, then hands it to another app through an
 * ACTION_SEND intent. The intent's content URI comes from FileProvider.
 */
package com.obdelio.sketchit;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.PolarisMultiplayerActivity;

import java.io.File;

class ShareImageClickListener implements View.OnClickListener {

    final GameScreen gameScreen;

    ShareImageClickListener(GameScreen gameScreenInstance) {
        gameScreen = gameScreenInstance;
    }

    @Override
    public void onClick(View view) {
        if (!gameScreen.drawArea.isEditable()) {
            return;
        }
        Audio.playVariation(R.raw.click);
        // An empty name means no file was produced, and nothing is shared.
        String fileName = gameScreen.drawArea.saveImage(false, PolarisMultiplayerActivity.playerName);
        if (fileName.length() > 0) {
            // getUriForFile uses the package name as its authority and throws if this path is not
            // one the provider exposes.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SketchIt/" + fileName);
            Uri sharedURI = FileProvider.getUriForFile(gameScreen, gameScreen.getPackageName(), file);
            Intent shareIntent = ShareCompat.IntentBuilder.from(gameScreen).setStream(sharedURI)
                    .setType("text/html")
                    .getIntent()
                    .setAction(Intent.ACTION_SEND)
                    .setDataAndType(sharedURI, "image/*")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                gameScreen.startActivity(shareIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(view.getContext(), "Unsupported", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
