/*
 * Plays a click sound, then asks the game screen to show managed dialog 17 and remove managed
 * dialog 11.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class GameScreenDialogClickListener implements View.OnClickListener { 

    final GameScreen screen;

    GameScreenDialogClickListener(GameScreen screen) { 
        this.screen = screen ;
    }

    @Override
    public void onClick(View view) {
        Audio.playVariation(R.raw.click);
        screen.showDialog(17); 
        // removeDialog also drops the cached instance, so dialog 11 is rebuilt the next time it is
        // shown.
        screen.removeDialog(11); 
    }
}
