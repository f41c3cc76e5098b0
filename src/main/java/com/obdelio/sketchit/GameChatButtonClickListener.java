/*
 * Opens the screen's size menu anchored to the clicked button, with a click sound, but only while
 * the draw area is editable.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class GameChatButtonClickListener implements View.OnClickListener {
    final GameScreen screen;

    GameChatButtonClickListener(GameScreen screen) {
        this.screen = screen;
    }

    public void onClick(View v) {
        // Returns with no sound while drawing is locked.
        if (!screen.drawArea.isEditable())
            return;
        Audio.playVariation(R.raw.click);
        screen.sizeMenu.show(v);
    }
}
