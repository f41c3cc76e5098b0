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
        if (!screen.drawArea.isDrawingAllowed()) {
            return;
        }

        Audio.playVariation(R.raw.click);

        if (!screen.drawArea.needsUndoConfirmation()) {
            // Message 5461 is sent before the local undo so others undo the same stroke.
            PolarisNet.sendPacket(new GenericMessage((short) 5461));
            screen.drawArea.undo();
            Button undoButton = (Button) screen.findViewById(R.id.undobutton);
            // The undo button is hidden after a single undo.
            undoButton.setVisibility(View.GONE);
        }

        else {
            screen.showDialog(8);
        }
    }
}
