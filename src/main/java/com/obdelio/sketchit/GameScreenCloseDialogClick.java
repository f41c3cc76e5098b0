/*
 * Click handler that plays the click sound and then removes dialog 7 from the game screen it was
 * built with.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class GameScreenCloseDialogClick extends java.lang.Object implements View.OnClickListener {
    
    final GameScreen screen;

    GameScreenCloseDialogClick (GameScreen screen) {
        super();
        this.screen = screen;
    }

    public void onClick (View v) {
        Audio.playVariation(R.raw.click);
        screen.removeDialog(7);
    }
}
