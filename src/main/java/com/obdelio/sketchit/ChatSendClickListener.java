/*
 * Send-button path matching ChatKeyListener: it plays a click, then passes the profile chat
 * field's current text to GameScreen.sendProfileChat.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class ChatSendClickListener implements View.OnClickListener {
	final GameScreen screen;
	
	ChatSendClickListener(final GameScreen screen)
	{
		this.screen = screen;
	}
	
	
	@Override
	public void onClick(final View view)
	{
		Audio.playVariation(R.raw.click);
		String chatText = screen.profileState.chatEditText.getText().toString();
		screen.sendProfileChat(chatText);
	}
}
