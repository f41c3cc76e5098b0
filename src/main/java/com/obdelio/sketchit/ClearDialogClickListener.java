/*
 * On click, plays the click sound, clears the lobby's chooser dialog reference and removes managed
 * dialog 28. This is the same teardown as the cancel path, but without a dismiss call.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class ClearDialogClickListener implements View.OnClickListener {
    final LobbyScreen screen;

    ClearDialogClickListener(final LobbyScreen lobby) {
        screen = lobby;
    }

    @Override
    public void onClick(View arg0) {
        Audio.playVariation(R.raw.click);
        screen.chooseModeratorDialog = null;
        screen.removeDialog(28);
    }
}
