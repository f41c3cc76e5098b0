/*
 * Opens dialog 6 for an item whose name, revision and permissions are stored as tags on the
 * clicked view, then sends a type 5509 packet with the name.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class LobbyTagClickListener2 implements View.OnClickListener {
	final LobbyScreen screen;
	
	
	LobbyTagClickListener2(final LobbyScreen screen)
	{
		this.screen = screen;
	}
	
	
	@Override
	public void onClick(final View view)
	{
		Audio.playVariation(R.raw.click);
		// All three tags must be strings set under these ids, because any other type makes the
		// cast throw.
		String name = (String)(view.getTag(R.id.aboutButton));
		String rev = (String)(view.getTag(R.id.about_view));
		String perms = (String)(view.getTag(R.id.abouticonlarge));
		
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putString("revision", rev);
		bundle.putString("permissions", perms);
		screen.showDialogWithArgs(6, bundle);
		
		
		GenericMessage send = new GenericMessage((short)5509);
		send.putString(name);
		PolarisNet.sendPacket(send);
	}
}
