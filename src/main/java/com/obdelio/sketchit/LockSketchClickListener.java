/*
 * Locks a sketch. It sends message 5968 with the sketch id, swaps the lock button for the unlock
 * button, marks the matching postRows entry as locked and refreshes the sketch list.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.util.HashMap;

class LockSketchClickListener implements View.OnClickListener
{
	final LobbyScreen lobbyScreen;
	final Bundle playerBundle;
	
	LockSketchClickListener( LobbyScreen _lobbyScreen, Bundle _playerBundle )
	{
		lobbyScreen = _lobbyScreen;
		playerBundle = _playerBundle;
	}
	
	@Override
	public void onClick( final View v )
	{
		final GenericMessage msg = new GenericMessage( (short)5968 );
		// The id comes from the bundle given at construction, not from the clicked view.
		msg.putInt( playerBundle.getInt( "id" ) );
		PolarisNet.sendPacket( msg );
		// The packet is already sent; any exception in the UI update below is swallowed.
		try
		{
			((Button)lobbyScreen.sketchDialogView.findViewById( R.id.locksketchbutton )).setVisibility( View.INVISIBLE );
			((Button)lobbyScreen.sketchDialogView.findViewById( R.id.unlocksketchbutton )).setVisibility( View.VISIBLE );
			// Only the first row whose id matches is marked, because the loop breaks there.
			for( final HashMap<String, Object> cur : lobbyScreen.postRows )
			{
				if( (int)((Integer)cur.get( "id" )) == playerBundle.getInt( "id" ) )
				{
					cur.put( "locked", true );
					break;
				}
			}
			lobbyScreen.sketchAdapter.notifyDataSetChanged();
		}
		catch( Exception ex )
		{
		}
		
	}
}
