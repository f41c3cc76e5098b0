/*
 * Click handler that closes dialog 8 and, when the drawing area is editable, sends message 5461
 * with no payload, clears the local drawing and hides the undo button.
 */
package com.obdelio.sketchit;

import android.view.View;
import android.widget.Button;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class GameScreenUndoClick extends java.lang.Object implements View.OnClickListener {
    
    final GameScreen screen;

    GameScreenUndoClick (GameScreen screen) {
        super();
        this.screen = screen;
    }

    public void onClick (View v) {
        Audio.playVariation(R.raw.click);
        screen.removeDialog(8);
        // When the area is not editable, the click only plays the sound and closes the dialog.
        if(screen.drawArea.isEditable()) {
            GenericMessage packet = new GenericMessage((short)5461);
            PolarisNet.sendPacket(packet);
            screen.drawArea.clearAll();
            ((Button)screen.findViewById(R.id.undobutton)).setVisibility(View.GONE);
        }
    }
}
