/*
 * Toggles through SessionManager whether the player at the stored index is ignored, and relabels
 * the clicked button to match.
 */
package com.obdelio.sketchit;

import android.view.View;
import android.widget.Button;

import com.obdelio.engine.polaris2d.Audio;

class GameIgnoreButtonListener implements View.OnClickListener {
    final GameScreen screen;
    final int index;

    GameIgnoreButtonListener(GameScreen screen, int index) {
        this.screen = screen;
        this.index = index;
    }

    public void onClick(View v) {
        Audio.playVariation(R.raw.click);
        // When toggleIgnored returns true, the button is labelled to unignore; otherwise it offers
        // to ignore again.
        if (SessionManager.toggleIgnored(index))
            ((Button)v).setText(R.string.unignoreButton);
        else
            ((Button)v).setText(R.string.ignoreButton);
    }
}
