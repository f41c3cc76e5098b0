package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.PolarisMultiplayerActivity;

/**
 * Exports the current sketch on a click, only while this player is drawing.
 */
class PlayerNameClickListener implements View.OnClickListener {

    final GameScreen gameScreen;

    PlayerNameClickListener(GameScreen gameScreenInstance) {
        gameScreen = gameScreenInstance;
    }

    @Override
    public void onClick(View view) {
        /** if player is not drawing, return */
        if (!gameScreen.drawArea.isEditable()) {
            return;
        }
        Audio.playVariation(R.raw.click);
        // Passing true saves under a dated file name; ShareImageClickListener passes false.
        gameScreen.drawArea.saveImage(true, PolarisMultiplayerActivity.playerName);
    }

}
