/*
 * Maps a lobby quick-action choice to a dialog plus server requests. Action 0 opens dialog 9 and
 * sends 5637 with -1. Action 1 opens dialog 11 and sends 5507, then 5496. Action 2 opens dialog 12
 * and sends 5522.
 */
package com.obdelio.sketchit;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;
import com.obdelio.engine.quickactions.QuickAction;

class LobbyActionItemClickListener2 implements QuickAction.OnActionItemClickListener {
	
	final LobbyScreen screen;
	
	LobbyActionItemClickListener2(final LobbyScreen screen)
	{
		this.screen = screen;
	}
	

	@Override
	public void onItemClick(QuickAction source, final int pos, final int actionId)
	{
		// The click sound plays for every action id, even one that matches no branch.
		Audio.playVariation(R.raw.click);
		if(actionId == 0)
		{
			screen.showDialog(9);
			GenericMessage send = new GenericMessage((short)5637);
			send.putInt(-1);
			PolarisNet.sendPacket(send);
			
		}
		else if(actionId == 1)
		{
			screen.showDialog(11);
			PolarisNet.sendPacket(new GenericMessage((short)5507));
			PolarisNet.sendPacket(new GenericMessage((short)5496));
			
		}
		else if(actionId == 2)
		{
			screen.showDialog(12);
			PolarisNet.sendPacket(new GenericMessage((short)5522));
		}
	}	

}
