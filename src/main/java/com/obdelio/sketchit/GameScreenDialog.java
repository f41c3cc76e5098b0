/*
 * Fullscreen dialog builder that also holds the GameScreen that created it.
 */
package com.obdelio.sketchit;

import android.content.Context;

class GameScreenDialog extends FullscreenDialog.Builder
{
	final GameScreen gameScreen;
	
	GameScreenDialog( GameScreen _gameScreen, Context context )
	{
		super( context );
		gameScreen = _gameScreen;
	}
}
