/*
 * On cancel, this dismisses the dialog and removes managed dialog 0, so the activity builds it
 * anew on its next show.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;

class GameDialogCancelListener2 implements DialogInterface.OnCancelListener
{
	final GameScreen gameScreen;
	
	GameDialogCancelListener2( GameScreen _gameScreen )
	{
		gameScreen = _gameScreen;
	}
	
	@Override
	public void onCancel( final DialogInterface dialog )
	{
		dialog.dismiss();
		gameScreen.removeDialog( 0 );
	}
}
