/*
 * Switches the profile dialog to a player picked from the friends list. It tears down the current
 * dialog 5 and its profileState, then reopens dialog 5 for the picked entry with the previous
 * item's name, revision and permissions attached as last values. Finally it requests the new entry
 * with a type 5509 packet.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.util.HashMap;

class PlayerListClickListener implements AdapterView.OnItemClickListener
{
	final GameScreen screen;
	final Bundle bundle;
	
	PlayerListClickListener(final GameScreen screen, final Bundle bundle)
	{
		this.screen = screen;
		this.bundle = bundle;
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		Audio.playVariation(R.raw.click);
		
		// This read must come before profileState is set to null below, because the friends
		// adapter is reached through profileState.
		final HashMap<String, Object> m = (HashMap<String, Object>)screen.profileState.friendsAdapter.getItem(position);
		final String lastitem = bundle.getString("name");
		final String lastrev = bundle.getString("revision");
		final String lastperm = bundle.getString("permissions");
		
		//close the player list bubble
		screen.profileState.resetProfile();
		screen.removeDialog(5);
		screen.profileState = null;
		
		Bundle arg = new Bundle();
		arg.putString("name", (String)m.get("name"));
		arg.putString("revision", (String)m.get("revision"));
		// The cast to Object keeps this a string concatenation, so a missing value becomes "null".
		arg.putString("permissions", "" + (Object)(m.get("permissions")));
		//pass the previous item's details along
		arg.putString("lastname", lastitem);
		arg.putString("lastrevision", lastrev);
		arg.putString("lastpermissions", lastperm);
		screen.showDialogWithArgs(5, arg);
		
		GenericMessage pack = new GenericMessage((short)5509);
		pack.putString((String)m.get("name"));
		PolarisNet.sendPacket(pack);
	}

}
