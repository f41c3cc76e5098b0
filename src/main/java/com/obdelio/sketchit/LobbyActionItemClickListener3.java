/*
 * Maps taps on a lobby quick-action menu to screen dialogs and server messages: every tap plays
 * the click sound, then the action id picks what follows.
 */
package com.obdelio.sketchit;

import android.os.Bundle;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;
import com.obdelio.engine.quickactions.QuickAction;

class LobbyActionItemClickListener3 implements QuickAction.OnActionItemClickListener {
	final LobbyScreen screen;
	LobbyActionItemClickListener3(LobbyScreen screen) { this.screen = screen; }

	public void onItemClick(QuickAction source, int pos, int actionId) {
		Audio.playVariation(R.raw.click);
		
		// Dispatch is by actionId, not pos, so moving items in the menu does not change their
		// effect; ids other than 0, 2 and 4 only play the sound.
		if(actionId == 0){
			screen.showDialog(2);
		} else if(actionId == 2){
			Bundle bundle = new Bundle();
			bundle.putString("name", "");
	    	screen.showDialogWithArgs(29, bundle);
	    	
			// Message 5511 carries a single int, 0, and is sent after dialog 29 has been asked to
			// show.
			GenericMessage details = new GenericMessage((short) 5511);
			details.putInt(0);
			PolarisNet.sendPacket(details);
		} else if(actionId == 4){
			//view notifications
			screen.showDialog(1); //launch notifications
		}
	}
}
