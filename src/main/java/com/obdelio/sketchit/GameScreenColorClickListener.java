/*
 * Opens a color picker for the drawing canvas. Nothing happens while the canvas is not editable;
 * otherwise the handler plays a click, ends any open stroke, and seeds the picker with the
 * canvas's current RGB. Players whose premiumArtistKit attribute is 1 and who keep the
 * advanced-chooser preference on get ColorPickerDialog2, stored in screen.secondaryDialog.
 * Everyone else gets the grid ColorPickerDialog in screen.wordDialog.
 */
package com.obdelio.sketchit;

import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class GameScreenColorClickListener implements View.OnClickListener { 

    final GameScreen screen;

    GameScreenColorClickListener(GameScreen screen) { 
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        // The guard keeps the dialog closed and the click silent when the canvas can't be edited.
        if (!screen.drawArea.isEditable()) {
            return;
        }

        Audio.playVariation(R.raw.click);

        // A stroke still open is finished before the dialog opens.
        screen.drawArea.endStroke();

        // Use an advanced color dialog?
        int permissionLevel = PolarisNet.getAttributeValueInteger("premiumArtistKit", 0);

        // Both conditions must hold. The preference defaults to true, so level 1 alone is enough
        // unless the player turned it off. Any other level, including 0 when the attribute is
        // unset, falls to the basic grid.
        if (permissionLevel == 1 && PreferenceManager.getDefaultSharedPreferences(view.getContext()).getBoolean("preferences_advanced_colorchooser", true)) {
            // The Context must be an activity implementing ColorSelectListener, or the cast throws
            // ClassCastException. Color.rgb gives an opaque value, as the palette does, so an
            // exact swatch match can be highlighted.
            screen.secondaryDialog = new ColorPickerDialog2(view.getContext(), (ColorPickerDialog.ColorSelectListener) view.getContext(), Color.rgb(
                        screen.drawArea.getRed(), screen.drawArea.getGreen(), screen.drawArea.getBlue()));
            // Remove the title bar.
            screen.secondaryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            screen.secondaryDialog.setCanceledOnTouchOutside(true);
            // show() comes after requestWindowFeature, which must be called before the dialog's
            // content is set in onCreate.
            screen.secondaryDialog.show();
        }

        else {
            screen.wordDialog = new ColorPickerDialog(view.getContext(), (ColorPickerDialog.ColorSelectListener) view.getContext(), Color.rgb(
                        screen.drawArea.getRed(), screen.drawArea.getGreen(), screen.drawArea.getBlue()));
            // Remove the title bar.
            screen.wordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            screen.wordDialog.setCanceledOnTouchOutside(true);
            screen.wordDialog.show();
        }
    }
}
