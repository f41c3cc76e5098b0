/*
 * On click, opens dialog 6 for one item with its name, revision and permissions, then sends a type
 * 5509 packet holding the name.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class ItemDetailClickListener implements View.OnClickListener {
	final LobbyScreen screen;
	final String name;
	final int revision;
	final int permissions;
	
	ItemDetailClickListener(LobbyScreen screen, String name, int revision, int permissions)
	{
		this.screen = screen;
		this.name = name;
		this.revision = revision;
		this.permissions = permissions;
	}
	
	
	@Override
	public void onClick(final View v)
	{
		Audio.playVariation(R.raw.click);
		
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		// Revision and permissions are stored as strings, which matches the bundles that the other
		// listeners opening dialog 6 build.
		bundle.putString("revision", "" + revision);
		bundle.putString("permissions", "" + permissions);
		screen.showDialogWithArgs(6, bundle);
		
		
		GenericMessage send = new GenericMessage((short)5509);
		send.putString(name);
		PolarisNet.sendPacket(send);
	}
	
	
}
