/*
 * Click handler for a game-menu view: plays a varied click sound, shows dialog 1 and then removes
 * dialog 11 from the screen.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class GameMenuClickListener2 implements View.OnClickListener {
    final GameScreen gameScreen;

    GameMenuClickListener2(GameScreen gameScreen) {
        this.gameScreen = gameScreen;
    }

    @Override
    public void onClick(View v) {
        Audio.playVariation(R.raw.click);
        gameScreen.showDialog(1);
        gameScreen.removeDialog(11);
    }

};
