/*
 * Handles the like button. It plays a click and hides the button's parent view so it cannot be
 * pressed again, then sends message 5478 and shows a "Liked" toast.
 */
package com.obdelio.sketchit;

import android.view.View;
import android.widget.Toast;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class LikeButtonClickListener implements View.OnClickListener
{
	final GameScreen gameScreen;
	
	LikeButtonClickListener( GameScreen _gameScreen )
	{
		gameScreen = _gameScreen;
	}
	
	@Override
	public void onClick( final View v )
	{
		Audio.playVariation( R.raw.click );
		((View)v.getParent()).setVisibility( View.GONE );
		PolarisNet.sendPacket( new GenericMessage( (short)5478 ) );
		Toast.makeText( v.getContext(), "Liked", Toast.LENGTH_LONG ).show();
	}
}
