package com.obdelio.sketchit;

import android.view.View;
import android.widget.Button;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

/**
 * Undoes the last stroke directly, or asks first when the draw area requires confirmation.
 */
class GameScreenUndoClickListener implements View.OnClickListener { 

    final GameScreen screen;

    GameScreenUndoClickListener(GameScreen screen) { 
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        // Ignored when drawing is not allowed, without a click sound.
        if (!screen.drawArea.isEditable()) {
            return;
        }

        Audio.playVariation(R.raw.click);

        if (!screen.drawArea.isStrokeStarted()) {
            // Message 5461 asks to skip the word; the canvas is cleared after it is sent.
            PolarisNet.sendPacket(new GenericMessage((short) 5461));
            screen.drawArea.clearAll();
            Button undoButton = (Button) screen.findViewById(R.id.undobutton);
            // The undo button is hidden, as the cleared canvas has nothing to undo.
            undoButton.setVisibility(View.GONE);
        }

        else {
            screen.showDialog(8);
        }
    }
}
