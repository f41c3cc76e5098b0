/*
 * Handles a tap on the art exhibition purchase option. It ignores the tap once the premium
 * attribute is set and warns when the balance is too low. Otherwise it opens lobby dialog 22 with
 * type 2.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class ArtExhibitionPurchaseListener implements View.OnClickListener {

    final LobbyScreen lobby;

    ArtExhibitionPurchaseListener(LobbyScreen lobbyScreen) {
        lobby = lobbyScreen;
    }

    @Override
    public void onClick(View view) {
        // A value of 1 marks the exhibition as owned, so the tap returns before the click sound
        // plays.
        if (PolarisNet.getAttributeValueInteger("premiumArtExhibition", 0) == 1) {
            return;
        }
        Audio.playVariation(R.raw.click);
        // The price sits at index 2 of LobbyScreen.avatarSizes. Equal amounts pass, so a price of
        // 100 against a currency of 100 goes on to the dialog.
        if (LobbyScreen.avatarSizes[2] > PolarisNet.getAttributeValueInteger("currency", 0)) {
            Toast.makeText(view.getContext(), view.getContext().getText(R.string.insufficientFunds), Toast.LENGTH_LONG).show();
            return;
        }
        Bundle args = new Bundle();
        args.putInt("type", 2);
        lobby.showDialogWithArgs(22, args);
    }

}
