/*
 * Plays a click and opens lobby dialog 21 with type 1; LobbyTypeTwoClickListener opens the same
 * dialog with type 2.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class LobbyTypeOneClickListener implements View.OnClickListener { 

    final LobbyScreen screen;
 
    LobbyTypeOneClickListener(LobbyScreen screen) { 
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        Audio.playVariation(R.raw.click);
        Bundle args = new Bundle();
        args.putInt("type", 1);
        screen.showDialogWithArgs(21, args);
    }
}
