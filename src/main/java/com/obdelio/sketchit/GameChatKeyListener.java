/*
 * Sends the game chat text when Enter is pressed, playing a click and passing the field's contents
 * to GameScreen.sendChatText.
 */
package com.obdelio.sketchit;

import android.view.KeyEvent;
import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class GameChatKeyListener implements View.OnKeyListener
{
	final GameScreen gameScreen;
	
	GameChatKeyListener( GameScreen _gameScreen )
	{
		gameScreen = _gameScreen;
	}
	
	@Override
	public boolean onKey( final View v, final int keyCode, final KeyEvent event )
	{
		// Only Enter's key-down is consumed; other keys return false and reach the field.
		if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER )
		{
			Audio.playVariation( R.raw.click );
			final String inputText = gameScreen.chatEditText.getText().toString();
			gameScreen.sendChatText( inputText );
			return true;
		}
		return false;
	}
}
