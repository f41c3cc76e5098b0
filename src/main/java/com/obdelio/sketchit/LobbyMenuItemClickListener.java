/*
 * Turns a click on a lobby quick-action item into a dialog after a click sound: action id 0 opens
 * dialog 3, 1 opens dialog 1 and 2 opens dialog 0.
 */
package com.obdelio.sketchit;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.quickactions.QuickAction;

class LobbyMenuItemClickListener implements QuickAction.OnActionItemClickListener
{
	final LobbyScreen lobbyScreen;
	
	LobbyMenuItemClickListener( LobbyScreen _lobbyScreen )
	{
		lobbyScreen = _lobbyScreen;
	}
	
	@Override
	public void onItemClick( final QuickAction source, final int pos, final int actionId )
	{
		Audio.playVariation( R.raw.click );
		// Any other action id only plays the sound.
		if( actionId == 0 )
		{
			lobbyScreen.showDialog( 3 );
		}
		else if( actionId == 1 )
		{
			lobbyScreen.showDialog( 1 );
		}
		else if( actionId == 2 )
		{
			lobbyScreen.showDialog( 0 );
		}
	}
}
