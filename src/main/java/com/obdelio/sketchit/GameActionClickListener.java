package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

/**
 * The centre button, shown in zoom mode: centres the drawing again, but only while this player
 * is drawing.
 */
class GameActionClickListener implements View.OnClickListener {

    final GameScreen gameScreen;

    GameActionClickListener(GameScreen gameScreenInstance) {
        gameScreen = gameScreenInstance;
    }

    @Override
    public void onClick(View view) {
        if (!gameScreen.drawArea.isEditable()) {
            return;
        }
        Audio.playVariation(R.raw.click);
        gameScreen.drawArea.requestRedraw();
    }

}
