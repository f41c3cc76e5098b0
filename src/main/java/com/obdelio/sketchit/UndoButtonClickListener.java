/*
 * Closes game dialog 7, clears the whole drawing only when the draw area is editable, and hides
 * the undo button in every case.
 */
package com.obdelio.sketchit;

import android.view.View;
import android.widget.Button;

import com.obdelio.engine.polaris2d.Audio;

class UndoButtonClickListener implements View.OnClickListener {
    final GameScreen gameScreen;
    UndoButtonClickListener(GameScreen aGameScreen) {gameScreen = aGameScreen;}
    public void onClick(View v) {
        Audio.playVariation(R.raw.click);
        gameScreen.removeDialog(7);
        if (gameScreen.drawArea.isEditable()) gameScreen.drawArea.clearAll();
        ((Button)gameScreen.findViewById(R.id.undobutton)).setVisibility(View.GONE);
    }
}
