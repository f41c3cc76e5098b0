/*
 * Click handler for a password dialog that plays the click sound, closes dialog 23 on the lobby
 * screen, then sends the typed password to the server. The bundle decides which message goes out:
 * with a "game_room" key it sends message 5393, and without it, 5888. Both carry the bundle's int
 * id followed by the password string.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class JoinPasswordListener implements View.OnClickListener {

	final LobbyScreen lobbyScreen;
	final Bundle args;
	final View dialogView;

	JoinPasswordListener(LobbyScreen lobbyScreen, Bundle args, View dialogView)
	{
		this.lobbyScreen = lobbyScreen;
		this.args = args;
		this.dialogView = dialogView;
	}

	@Override
	public void onClick(View v)
	{
		Audio.playVariation(R.raw.click);
		// The dialog is removed before the packet is built, so it closes whichever message is
		// sent.
		lobbyScreen.removeDialog(23);

		if (!args.containsKey("game_room"))
		{
			GenericMessage genericMessage = new GenericMessage((short) 5888);
			// Bundle.getInt returns 0 when "id" is absent, so a bundle without it sends id 0.
			genericMessage.putInt(args.getInt("id"));
			genericMessage.putString(((EditText)dialogView.findViewById(R.id.password)).getText().toString());
			PolarisNet.sendPacket(genericMessage);
		}
		else
		{
			GenericMessage genericMessage = new GenericMessage((short) 5393);
			genericMessage.putInt(args.getInt("id"));
			genericMessage.putString(((EditText)dialogView.findViewById(R.id.password)).getText().toString());
			PolarisNet.sendPacket(genericMessage);
		}
	}

}
