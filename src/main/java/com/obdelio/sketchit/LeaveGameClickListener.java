/*
 * Leaves the running game and returns to the lobby. It removes dialog 6, sends message 5397,
 * finishes the GameScreen, puts the game UI back into chat mode, turns network read blocking on,
 * stops the tick sound and starts LobbyScreen.
 */
package com.obdelio.sketchit;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class LeaveGameClickListener implements View.OnClickListener
{
	final GameScreen gameScreen;
	
	LeaveGameClickListener( GameScreen _gameScreen )
	{
		gameScreen = _gameScreen;
	}
	
	@Override
	public void onClick( final View view )
	{
		Audio.playVariation( R.raw.click );
		gameScreen.removeDialog( 6 );
		// The message is sent before the activity finishes.
		PolarisNet.sendPacket( new GenericMessage( (short)5397 ) );
		((GameScreen)view.getContext()).finish();
		((LinearLayout)gameScreen.findViewById( R.id.layoutChat )).setVisibility( View.VISIBLE );
		((LinearLayout)gameScreen.findViewById( R.id.layoutDraw )).setVisibility( View.GONE );
		((Button)gameScreen.findViewById( R.id.zoombutton )).setVisibility( View.GONE );
		((Button)gameScreen.findViewById( R.id.undobutton )).setVisibility( View.GONE );
		((Button)gameScreen.findViewById( R.id.centerbutton )).setVisibility( View.GONE );
		gameScreen.setNetworkReadBlockEnabled( true );
		Audio.stop( R.raw.tick );
		// The clicked view's context must be the GameScreen itself, or this cast and the one above
		// throw.
		final Intent i = new Intent( (GameScreen)view.getContext(), LobbyScreen.class );
		gameScreen.startActivity( i );
		// turnStarted is static, so it stays false for any screen that reads it later.
		GameScreen.turnStarted = false;
		gameScreen.drawArea.setDrawMode( false );
	}
}
