/*
 * Closes the GameScreen's managed dialog 8 from a button click after a click sound; removeDialog
 * both dismisses it and discards it for rebuilding.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class GameDialogCloseListener implements View.OnClickListener {
    final GameScreen screen;

    GameDialogCloseListener(GameScreen screen) {
        this.screen = screen;
    }

    public void onClick(View v) {
        Audio.playVariation(R.raw.click);
        screen.removeDialog(8);
    }
}
