/*
 * Handles the image-source quick-action menu in the lobby: after the click sound, action 0 opens
 * the system picker for any image type, and action 1 opens dialog 18 with pickImage set and sends
 * message 5936 with no payload.
 */
package com.obdelio.sketchit;

import android.content.Intent;
import android.os.Bundle;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;
import com.obdelio.engine.quickactions.QuickAction;

class LobbyActionItemPickListener implements QuickAction.OnActionItemClickListener {
	final LobbyScreen screen;
	LobbyActionItemPickListener(LobbyScreen screen) { this.screen = screen; }

	public void onItemClick(QuickAction source, int pos, int actionId) {
		Audio.playVariation(R.raw.click);
		
		screen.quickActionMenu.getActionItem(pos);
		if(actionId == 0){
    		//use image from gallery picker
    		
    		Intent intent = new Intent(Intent.ACTION_PICK);
    		intent.setType("image/*");
    		
    		// Request code 4 is the code the screen's activity-result callback receives along with
    		// the chosen image.
    		screen.startActivityForResult(intent, 4);
    	} else if(actionId == 1){
    		//take a photo
    		Bundle bundle = new Bundle();
    		bundle.putBoolean("pickImage", true);
    		screen.showDialogWithArgs(18, bundle);
    		PolarisNet.sendPacket(new GenericMessage((short) 5936));
    	}
	}
}
