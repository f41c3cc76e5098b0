/*
 * Opens dialog 6 for the item captured at construction and sends a type 5509 packet naming it. Its
 * click handling matches ItemDetailClickListener step for step.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class ItemInfoClickListener implements View.OnClickListener
{
	final LobbyScreen screen;
	final String name;
	final int revision;
	final int permissions;
	
	
	ItemInfoClickListener(LobbyScreen screen, String name, int revision, int permissions)
	{
		this.screen = screen;
		this.name = name;
		this.revision = revision;
		this.permissions = permissions;
	}
	
	
	@Override
	public void onClick(final View view)
	{
		Audio.playVariation(R.raw.click);
		
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putString("revision", "" + revision);
		bundle.putString("permissions", "" + permissions);
		screen.showDialogWithArgs(6, bundle);
		
		
		// The packet is sent only after showDialogWithArgs returns, so the dialog opens first with
		// just the bundle's values.
		GenericMessage send = new GenericMessage((short)5509);
		send.putString(name);
		PolarisNet.sendPacket(send);
	}
}
