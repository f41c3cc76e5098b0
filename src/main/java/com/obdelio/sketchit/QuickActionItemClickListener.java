/*
 * Applies a quick-action menu choice to the brush while this player may draw, then refreshes the
 * tool icons.
 */
package com.obdelio.sketchit;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.quickactions.QuickAction;

class QuickActionItemClickListener implements QuickAction.OnActionItemClickListener {

    final GameScreen gameScreen;

    QuickActionItemClickListener(GameScreen gameScreenInstance) {
        gameScreen = gameScreenInstance;
    }

    @Override
    public void onItemClick(QuickAction source, int pos, int actionId) {
        // if player is not drawing, exit
        if (!gameScreen.drawArea.isEditable()) {
            return;
        }

        Audio.playVariation(R.raw.click);
        // Tool and colour are kept; only the second setBrush argument changes, to actionId.
        gameScreen.drawArea.setBrush(gameScreen.drawArea.getTool(), actionId, gameScreen.drawArea.getRed(), gameScreen.drawArea.getGreen(), gameScreen.drawArea.getBlue());
        // Icons are redrawn from the getters afterwards, so they show the state drawArea actually
        // holds.
        gameScreen.updateToolIcons(gameScreen.drawArea.getTool(), gameScreen.drawArea.getSize(), gameScreen.drawArea.getRed(), gameScreen.drawArea.getGreen(), gameScreen.drawArea.getBlue());
    }

}
