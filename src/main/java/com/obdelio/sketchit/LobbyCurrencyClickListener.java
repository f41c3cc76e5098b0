/*
 * Handles the lobby currency button. Players whose premiumSocial attribute is 1 are ignored.
 * Players whose currency is below LobbyScreen.avatarSizes[0] get an insufficient-funds toast.
 * Everyone else opens dialog 22 with type 0.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class LobbyCurrencyClickListener implements View.OnClickListener { 

    final LobbyScreen screen;

    LobbyCurrencyClickListener(LobbyScreen screen) { 
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        // This returns before the click sound, so these players get no feedback at all.
        if (PolarisNet.getAttributeValueInteger("premiumSocial", 0) == 1) {
            return;
        }

        Audio.playVariation(R.raw.click);

        // Equal amounts pass, e.g. a cost of 100 with currency 100 continues. An unset currency
        // reads as 0.
        if (LobbyScreen.avatarSizes[0] > PolarisNet.getAttributeValueInteger("currency", 0)) {
            Toast.makeText(view.getContext(), view.getContext().getText(R.string.insufficientFunds), Toast.LENGTH_LONG).show();
            return;
        }

        Bundle args = new Bundle();
        args.putInt("type", 0);

        screen.showDialogWithArgs(22, args);
    }
}
