package com.obdelio.sketchit;

import android.view.View;
import android.widget.Button;

import com.obdelio.engine.polaris2d.Audio;

class UndoClickListener implements View.OnClickListener {
	
	final GameScreen screen;
	
	UndoClickListener(final GameScreen screen)
	{
		this.screen = screen;
	}
	
	
	@Override
	public void onClick(final View view)
	{
		// Ignores clicks while drawing input is disabled, so no click sound or clear happens then.
		if(!screen.drawArea.isEditable())
		{
			return;
		}
		Audio.playVariation(R.raw.click);
		
		// Clears at once and hides the undo button unless a stroke was drawn since the last clear,
		// in which case dialog 7 asks first.
		if(!screen.drawArea.isStrokeStarted())
		{
			screen.drawArea.clearAll();
			
			((Button)(screen.findViewById(R.id.undobutton))).setVisibility(View.GONE);
		}
		else
		{
			screen.showDialog(7);
		}
	}
}
