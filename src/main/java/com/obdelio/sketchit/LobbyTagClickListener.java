/*
 * Handles taps on tagged lobby views. A tag starting with "-" opens dialog 7 for the image message
 * it names; any other tag opens dialog 26 with the tag as the image name.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

class LobbyTagClickListener implements View.OnClickListener
{
	final LobbyScreen lobbyScreen;
	
	LobbyTagClickListener( LobbyScreen _lobbyScreen )
	{
		lobbyScreen = _lobbyScreen;
	}
	
	@Override
	public void onClick( final View view )
	{
		// The tag must be a non-null String, or the cast or startsWith fails.
		final String name = (String)view.getTag();
		if( name.startsWith( "-" ) )
		{
			// The message is searched in the chat selection at index 1; if none matches, the tap
			// does nothing.
			final HashMap<String, Object> item = RoomManager.findImageMessage( lobbyScreen.chatCommands.getSelectedId( 1 ), name );
			if( item != null )
			{
				final Bundle mSelectArgs = new Bundle();
				// The id is the tag minus its dash, so "-42" gives 42; text that is not a number
				// throws NumberFormatException.
				mSelectArgs.putInt( "id", Integer.valueOf( Integer.parseInt( name.substring( 1 ) ) ) );
				mSelectArgs.putString( "playerName", (String)item.get( "name" ) );
				mSelectArgs.putInt( "playerId", (Integer)item.get( "id" ) );
				// Revision is stored as a string in the item and is parsed to an int here.
				mSelectArgs.putInt( "playerRevision", Integer.parseInt( (String)item.get( "revision" ) ) );
				mSelectArgs.putInt( "playerReputation", (Integer)item.get( "reputation" ) );
				lobbyScreen.showDialogWithArgs( 7, mSelectArgs );
			}
		}
		else
		{
			final Bundle mSelectArgs = new Bundle();
			mSelectArgs.putString( "image", name );
			lobbyScreen.showDialogWithArgs( 26, mSelectArgs );
		}
	}
}
