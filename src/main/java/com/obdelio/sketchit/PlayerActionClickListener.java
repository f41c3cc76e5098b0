/*
 * Opens dialog 25 for the room given at construction, passing the room's id and name in the
 * bundle.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class PlayerActionClickListener implements View.OnClickListener
{
	final LobbyScreen screen;
	final RoomManager.Room callback;
	
	PlayerActionClickListener(final LobbyScreen screen, final RoomManager.Room callback)
	{
		this.screen = screen;
		this.callback = callback;
		
	}
	
	
	@Override
	public void onClick(View v)
	{
		Audio.playVariation(R.raw.click);
		
		Bundle s = new Bundle();
		// The id and name are read when the click happens, not when the listener is built.
		s.putInt("id", callback.id);
		s.putString("name", callback.getName());
		
		screen.showDialogWithArgs(25, s);
	}
	
}
