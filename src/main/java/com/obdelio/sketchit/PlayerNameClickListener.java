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
        if (!gameScreen.drawArea.canDraw()) {
            return;
        }
        Audio.playVariation(R.raw.click);
        // Passing true selects the export variant here; ShareImageClickListener passes false.
        gameScreen.drawArea.exportSketch(true, PolarisMultiplayerActivity.playerName);
    }

}
