/*
 * Click handler that plays the click sound and sends message 5648, which holds the text of the
 * player name field in the lobby footer. The field is read at click time, so the latest typed text
 * is sent, and an empty field sends an empty string.
 */
package com.obdelio.sketchit;

import android.view.View;
import android.widget.EditText;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class PlayerNameSendListener implements View.OnClickListener {

	final LobbyScreen lobbyScreen;

	PlayerNameSendListener(LobbyScreen lobbyScreen)
	{
		this.lobbyScreen = lobbyScreen;
	}

	@Override
	public void onClick(View v)
	{
		Audio.playVariation(R.raw.click);
		final GenericMessage genericMessage = new GenericMessage((short) 5648);
		genericMessage.putString(((EditText)lobbyScreen.footerView.findViewById(R.id.playerNameEditText)).getText()
				.toString());
		PolarisNet.sendPacket(genericMessage);
	}

}
