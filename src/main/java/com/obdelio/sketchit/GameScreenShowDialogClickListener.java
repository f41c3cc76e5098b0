/*
 * Plays a click, then shows game screen dialog 0 and removes dialog 11, the same dialog that the
 * other game screen handlers remove.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class GameScreenShowDialogClickListener implements View.OnClickListener { 

    final GameScreen screen;

    GameScreenShowDialogClickListener(GameScreen screen) { 
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        Audio.playVariation(R.raw.click);
        screen.showDialog(0);
        screen.removeDialog(11);
    }
}
