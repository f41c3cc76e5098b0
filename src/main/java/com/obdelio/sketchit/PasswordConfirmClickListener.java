/*
 * Confirms a password prompt. It removes dialog 25, then sends message 5913 with the bundle's id
 * and the typed password.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class PasswordConfirmClickListener implements View.OnClickListener
{
	final LobbyScreen lobbyScreen;
	/**
	 * Held view that contains the password field; it is read after the dialog is removed, through
	 * this reference.
	 */
	final View passwordView;
	final Bundle bundle;
	
	PasswordConfirmClickListener( LobbyScreen _lobbyScreen, Bundle _bundle, View _passwordView )
	{
		lobbyScreen = _lobbyScreen;
		bundle = _bundle;
		passwordView = _passwordView;
	}
	
	@Override
	public void onClick( final View view )
	{
		Audio.playVariation( R.raw.click );
		lobbyScreen.removeDialog( 25 );
		final GenericMessage msg = new GenericMessage( (short)5913 );
		// The id comes from the bundle given at construction; a missing key sends 0.
		msg.putInt( bundle.getInt( "id" ) );
		msg.putString( ((EditText)passwordView.findViewById( R.id.password )).getText().toString() );
		PolarisNet.sendPacket( msg );
	}
}
