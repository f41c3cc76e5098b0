/*
 * Opens the brush menu, anchored to the tapped view, with a click sound, but only while the
 * drawing area accepts edits; otherwise the tap does nothing and plays no sound.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class GameMenuClickListener implements View.OnClickListener {
    final GameScreen screen;

    GameMenuClickListener(GameScreen screen) {
        this.screen = screen;
    }

    public void onClick(View v) {
        if (this.screen.drawArea.isEditable()) {
            Audio.playVariation(R.raw.click);
            this.screen.brushMenu.show(v);
        }
    }
}
