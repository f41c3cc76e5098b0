/*
 * Subclass of FullscreenDialog.Builder that passes the context up and keeps its GameScreen.
 */
package com.obdelio.sketchit;

import android.content.Context;

class GameScreenView extends FullscreenDialog.Builder {

	final GameScreen screen;

	GameScreenView(GameScreen gamescreen, Context context) {
		super(context);
		screen = gamescreen;
	}
}
