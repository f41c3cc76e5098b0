/*
 * Toggles drawArea's scale mode while this player may draw. The button's icon and the centre
 * button's visibility are updated to match.
 */
package com.obdelio.sketchit;

import android.view.View;
import android.widget.Button;

import com.obdelio.engine.polaris2d.Audio;

class ZoomToggleClickListener implements View.OnClickListener {

    final GameScreen gameScreen;

    ZoomToggleClickListener(GameScreen gameScreenInstance) {
        gameScreen = gameScreenInstance;
    }

    @Override
    public void onClick(View view) {
        if (!gameScreen.drawArea.isEditable()) {
            return;
        }
        Audio.playVariation(R.raw.click);
        gameScreen.drawArea.setScaleMode(!gameScreen.drawArea.isScaleMode());

        // Reads the mode back after setting it. In scale mode the button offers zoom-out and the
        // centre button is shown. Otherwise zoom-in shows and the centre button is removed from
        // the layout with GONE.
        if (gameScreen.drawArea.isScaleMode()) {
            ((Button) view).setCompoundDrawablesWithIntrinsicBounds(null, view.getContext().getResources().getDrawable(R.drawable.button_zoomout), null, null);
            ((Button) gameScreen.findViewById(R.id.centerbutton)).setVisibility(View.VISIBLE);
        } else {
            ((Button) view).setCompoundDrawablesWithIntrinsicBounds(null, view.getContext().getResources().getDrawable(R.drawable.button_zoomin), null, null);
            ((Button) gameScreen.findViewById(R.id.centerbutton)).setVisibility(View.GONE);
        }
    }

}
