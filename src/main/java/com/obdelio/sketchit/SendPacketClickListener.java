/*
 * Sends a bare type 5472 packet with a click sound when the draw area is editable. While it is not
 * editable, clicks do nothing, not even the sound.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class SendPacketClickListener implements View.OnClickListener {
	
	final GameScreen screen;
	
	
	SendPacketClickListener(GameScreen screen)
	{
		this.screen = screen;
	}
	
	
	@Override
	public void onClick(final View view)
	{
		if(!screen.drawArea.isEditable())
		{
			return;
		}
		
		Audio.playVariation(R.raw.click);
		
		GenericMessage message = new GenericMessage((short)5472);
		PolarisNet.sendPacket(message);
	}
}
