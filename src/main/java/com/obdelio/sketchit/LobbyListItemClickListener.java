/*
 * When a lobby list row is tapped, reads that row's map from screen.aboutAdapter, opens dialog 6
 * with its name, revision and permissions, and sends a type 5509 packet with the name.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.util.HashMap;

class LobbyListItemClickListener implements AdapterView.OnItemClickListener
{
	final LobbyScreen screen;
	
	LobbyListItemClickListener(LobbyScreen screen)
	{
		this.screen = screen;
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
	long id) {
		Audio.playVariation(R.raw.click);
		
		@SuppressWarnings("unchecked")
		HashMap<String, Object> m = (HashMap<String, Object>) screen.aboutAdapter.getItem(position);
		Bundle bundle = new Bundle();
		bundle.putString("name", (String)m.get("name"));
		bundle.putString("revision", (String)m.get("revision"));
		// Permissions is concatenated rather than cast, so a non-string value works, and a missing
		// one becomes "null".
		bundle.putString("permissions", "" + m.get("permissions"));
		screen.showDialogWithArgs(6, bundle);
		
		
		GenericMessage send = new GenericMessage((short)5509);
		send.putString((String)m.get("name"));
		PolarisNet.sendPacket(send);
	}
}
