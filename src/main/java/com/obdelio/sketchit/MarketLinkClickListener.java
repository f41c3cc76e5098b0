/*
 * On click, plays the click sound, asks the lobby to open the app's market details page through a
 * view intent, then removes managed dialog 13.
 */
package com.obdelio.sketchit;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class MarketLinkClickListener implements View.OnClickListener {
    final LobbyScreen screen;

    MarketLinkClickListener(final LobbyScreen lobby) {
        screen = lobby;

    }

    @Override
    public void onClick(View v) {
        Audio.playVariation(R.raw.click);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=com.obdelio.sketchit"));
            screen.startActivity(intent);
        } catch (Exception e) {
        }
        // Runs even when starting the activity throws, because the exception is swallowed, so the
        // dialog is removed either way.
        screen.removeDialog(13);
    }
}
