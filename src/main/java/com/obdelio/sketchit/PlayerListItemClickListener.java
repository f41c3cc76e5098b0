/*
 * Handles taps on the game screen's player list. For an entry with a non-empty name it opens
 * dialog 5 with the name and revision, then sends message 5509 with that name.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.util.HashMap;

class PlayerListItemClickListener implements AdapterView.OnItemClickListener
{
	final GameScreen gameScreen;
	
	PlayerListItemClickListener( GameScreen _gameScreen )
	{
		gameScreen = _gameScreen;
	}
	
	@Override
	public void onItemClick( final AdapterView<?> parent, final View view, final int pos, final long id )
	{
		Audio.playVariation( R.raw.click );
		// chatAdapter items must be maps whose name is a String; a null name throws on the length
		// check below.
		final HashMap<String, Object> item = (HashMap<String, Object>)gameScreen.chatAdapter.getItem( pos );
		// Entries with an empty name get only the click sound.
		if( ((String)item.get( "name" )).length() > 0 )
		{
			final Bundle mSelectArgs = new Bundle();
			mSelectArgs.putString( "name", (String)item.get( "name" ) );
			// Revision is passed through as the string stored in the item.
			mSelectArgs.putString( "revision", (String)item.get( "revision" ) );
			gameScreen.showDialogWithArgs( 5, mSelectArgs );
			final GenericMessage msg = new GenericMessage( (short)5509 );
			msg.putString( (String)item.get( "name" ) );
			PolarisNet.sendPacket( msg );
		}
	}
}
