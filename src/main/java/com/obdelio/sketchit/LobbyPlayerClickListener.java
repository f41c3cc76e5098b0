/*
 * Handles a tap on a lobby player. It opens dialog 6 with that player's name, revision and
 * permissions, then sends message 5509 with the name.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class LobbyPlayerClickListener implements View.OnClickListener
{
	final LobbyScreen lobbyScreen;
	/**
	 * Player data fixed when the listener is built; the keys read are playerName, playerRevision
	 * and playerPermissions.
	 */
	final Bundle playerBundle;
	
	LobbyPlayerClickListener( LobbyScreen _lobbyScreen, Bundle _playerBundle )
	{
		lobbyScreen = _lobbyScreen;
		playerBundle = _playerBundle;
	}
	
	@Override
	public void onClick( final View view )
	{
		Audio.playVariation( R.raw.click );
		final Bundle mSelectArgs = new Bundle();
		mSelectArgs.putString( "name", playerBundle.getString( "playerName" ) );
		// The ints become strings for the dialog, so revision 3 is passed as "3"; a missing key
		// reads as 0.
		mSelectArgs.putString( "revision", "" + playerBundle.getInt( "playerRevision" ) );
		mSelectArgs.putString( "permissions", "" + playerBundle.getInt( "playerPermissions" ) );
		lobbyScreen.showDialogWithArgs( 6, mSelectArgs );
		final GenericMessage msg = new GenericMessage( (short)5509 );
		msg.putString( playerBundle.getString( "playerName" ) );
		PolarisNet.sendPacket( msg );
	}
}
