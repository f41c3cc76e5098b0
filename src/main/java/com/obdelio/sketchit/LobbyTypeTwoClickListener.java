/*
 * Plays a click and opens lobby dialog 21 with type 2; LobbyTypeOneClickListener opens the same
 * dialog with type 1.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class LobbyTypeTwoClickListener implements View.OnClickListener { 

    final LobbyScreen screen;

    LobbyTypeTwoClickListener(LobbyScreen screen) { 
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        Audio.playVariation(R.raw.click);
        Bundle args = new Bundle();
        args.putInt("type", 2);
        screen.showDialogWithArgs(21, args);
    }
}
