/*
 * Handles a friend quick-action menu. Actions 0 to 3 send accept, reject, cancel or remove,
 * followed by the QuickAction's payload, as a type 5632 login query. Every choice then sends a
 * type 5637 message carrying -1.
 */
package com.obdelio.sketchit;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;
import com.obdelio.engine.quickactions.QuickAction;

class FriendRequestActionListener implements QuickAction.OnActionItemClickListener {
	
	final FriendLongClickListener listener;
	
	FriendRequestActionListener(FriendLongClickListener listener)
	{
		this.listener = listener;
	}
	
	
	@Override
	public void onItemClick(QuickAction source, final int pos, final int actionId)
	{
		Audio.playVariation(R.raw.click);
		if(actionId == 0)
		{
			// The branches differ only in the verb string, and the int after it is the payload
			// stored on the QuickAction that raised the event.
			GenericMessage send = new LoginQueryMessage((short)5632);
			send.putString("accept");
			send.putInt(source.payload);
			PolarisNet.sendPacket(send);
		}
		else if(actionId == 1)
		{
			GenericMessage send = new LoginQueryMessage((short)5632);
			send.putString("reject");
			send.putInt(source.payload);
			PolarisNet.sendPacket(send);
		}
		else if(actionId == 2)
		{
			GenericMessage send = new LoginQueryMessage((short)5632);
			send.putString("cancel");
			send.putInt(source.payload);
			PolarisNet.sendPacket(send);
		}
		else if(actionId == 3)
		{
			GenericMessage send = new LoginQueryMessage((short)5632);
			send.putString("remove");
			send.putInt(source.payload);
			PolarisNet.sendPacket(send);
		}
		
		// This runs for every action id, including ids outside 0 to 3, which send nothing else.
		GenericMessage send = new GenericMessage((short)5637);
		send.putInt(-1);
		PolarisNet.sendPacket(send);
		
	}
	
}
