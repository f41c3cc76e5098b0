/*
 * Toggles through SessionManager whether the stored user id is ignored, and relabels the clicked
 * button to match.
 */
package com.obdelio.sketchit;

import android.view.View;
import android.widget.Button;

import com.obdelio.engine.polaris2d.Audio;

class LobbyIgnoreButtonListener implements View.OnClickListener {
    final LobbyScreen screen;
    final int userId;

    LobbyIgnoreButtonListener(LobbyScreen screen, int userId) {
        this.screen = screen;
        this.userId = userId;
    }

    public void onClick(View v) {
        Audio.playVariation(R.raw.click);
        // When toggleIgnored returns true, the button is labelled to unignore; otherwise it offers
        // to ignore again.
        if (SessionManager.toggleIgnored(userId))
            ((Button)v).setText(R.string.unignoreButton);
        else
            ((Button)v).setText(R.string.ignoreButton);
    }
}
