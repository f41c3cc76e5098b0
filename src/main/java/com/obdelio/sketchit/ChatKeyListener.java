/*
 * When Enter is pressed in the chat field, plays a click and passes the field's text to
 * GameScreen.sendProfileChat.
 */
package com.obdelio.sketchit;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.obdelio.engine.polaris2d.Audio;

class ChatKeyListener implements View.OnKeyListener {
	final GameScreen screen;
	
	ChatKeyListener(final GameScreen screen)
	{
		this.screen = screen;
	}
	
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		// On Enter's key down it sends the field's text and consumes the event.
		if(((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)))
		{
			Audio.playVariation(R.raw.click);
			
			String chatText = ((EditText)v).getText().toString();
			screen.sendProfileChat(chatText);
			return true;
		}
		// Returning false leaves every other key, and Enter's key up, to the EditText's own
		// handling.
		return false;
	}
	
	
}
