package com.obdelio.sketchit;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.quickactions.QuickAction;

/**
 *
 * Listener attached to tool-chooser
 * 
 * Sets ID of chosen tool
 *
 */
class QuickActionItemClickListener2 implements QuickAction.OnActionItemClickListener {

	/**
	 * Screen whose draw area holds the current tool settings.
	 */
	final GameScreen screen;
	
	QuickActionItemClickListener2(GameScreen screen) {
		this.screen = screen;
	}

    @Override
    public void onItemClick(QuickAction commonAction, int pos, int actionId) {
        // Taps are ignored while drawing is disabled, with no click sound.
        if (!screen.drawArea.isEditable()) return;
        Audio.playVariation(R.raw.click);
        // Only a change of tool is applied; size and color are carried over unchanged.
        if (screen.drawArea.getTool() != actionId) {
            screen.drawArea.setBrush(actionId, screen.drawArea.getSize(),
            							screen.drawArea.getRed(),
            							screen.drawArea.getGreen(),
            							screen.drawArea.getBlue());
            // Icons are refreshed from the draw area after setBrush so they show what it actually
            // accepted.
            screen.updateToolIcons(												screen.drawArea.getTool(),
            							screen.drawArea.getSize(),
										screen.drawArea.getRed(),
										screen.drawArea.getGreen(),
										screen.drawArea.getBlue());
        }
    }
}
