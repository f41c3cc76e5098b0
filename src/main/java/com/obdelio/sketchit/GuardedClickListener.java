package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class GuardedClickListener implements View.OnClickListener {

	final GameScreen game;

	GuardedClickListener(GameScreen game)
	{
		this.game = game;
	}

	@Override
	public void onClick(View v)
	{
		// Does nothing, not even the click sound, while no stroke can be undone.
		if (!game.drawArea.isRedrawPending())
		{
			return;
		}
		Audio.playVariation(R.raw.click);
		game.drawArea.flushRedraw();
	}

}
