/*
 * Closes the game screen's dialog with id 6 after a click sound when its close view is tapped;
 * GameDialogCancelListener3 removes the same id on cancel.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class GameDialogCloseClickListener implements View.OnClickListener {
    final GameScreen screen;

    GameDialogCloseClickListener(GameScreen screen) {
        this.screen = screen;
    }

    public void onClick(View v) {
        Audio.playVariation(R.raw.click);
        this.screen.removeDialog(6);
    }
}
