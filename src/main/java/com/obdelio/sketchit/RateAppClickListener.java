package com.obdelio.sketchit;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class RateAppClickListener implements View.OnClickListener { 

    final GameScreen screen;

    RateAppClickListener(GameScreen screen) { 
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        Audio.playVariation(R.raw.click);

        Intent intent1;

        try {
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // market scheme, and the catch below absorbs it.
            intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obdelio.sketchit"));
            screen.startActivity(intent1);
        } 

        catch (Exception ex) {
            // Ignored when no app can open the store link.
        }

        screen.removeDialog(11);
    }
}
