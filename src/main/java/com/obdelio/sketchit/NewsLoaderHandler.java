/*
 * Runs on the looper it was created on and forwards each message's news array, possibly null,
 * together with the loader's URL, to the loader's callback.
 */
package com.obdelio.sketchit;

import android.os.Handler;
import android.os.Message;

class NewsLoaderHandler extends Handler
{
	final NewsLoader owner;
	
	NewsLoaderHandler( NewsLoader owner )
	{
		this.owner = owner;
	}
	
	@Override
	public void handleMessage( Message msg )
	{
		owner.callback.onNewsLoaded( owner.url, (String[][])msg.obj );
	}
}
