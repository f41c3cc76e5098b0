/*
 * Closes lobby dialog 24 and sends message 5920, which carries the bundle's id and the text typed
 * into the motd field.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class SendMotdClickListener implements View.OnClickListener {
    final LobbyScreen lobbyScreen;
    final Bundle bundle;
    final View view;
    SendMotdClickListener(LobbyScreen aLobbyScreen, Bundle aBundle, View aView) {lobbyScreen = aLobbyScreen; bundle = aBundle; view = aView;}
    public void onClick(View v) {
        Audio.playVariation(R.raw.click);
        lobbyScreen.removeDialog(24);
        GenericMessage message = new GenericMessage((short) 5920, GenericMessage.MAX_MESSAGE_LENGTH);
        message.putInt(bundle.getInt("id"));
        // Reads the field from the view given at construction, not from the clicked view v.
        message.putString(((EditText) view.findViewById(R.id.motd)).getText().toString());
        PolarisNet.sendPacket(message);
    }
}
