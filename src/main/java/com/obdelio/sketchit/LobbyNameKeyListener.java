/*
 * When Enter is pressed in the lobby name field, sends message 5648 carrying the text of the
 * footer's playerNameEditText.
 */
package com.obdelio.sketchit;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class LobbyNameKeyListener implements View.OnKeyListener
{
	final LobbyScreen lobbyScreen;
	
	LobbyNameKeyListener( LobbyScreen _lobbyScreen )
	{
		lobbyScreen = _lobbyScreen;
	}
	
	@Override
	public boolean onKey( final View v, final int keyCode, final KeyEvent event )
	{
		// Acts only on key down of the enter key, so the key-up does not send a second time.
		if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER )
		{
			Audio.playVariation( R.raw.click );
			final GenericMessage msg = new GenericMessage( (short)5648 );
			// The text is read from the footer view at the moment of the key press, not from v, so
			// the footer must hold this field.
			msg.putString( ((EditText)lobbyScreen.footerView.findViewById( R.id.playerNameEditText )).getText().toString() );
			PolarisNet.sendPacket( msg );
			// Returning true consumes the Enter key-down, so the field does not also handle it.
			return true;
		}
		return false;
	}
}
