/*
 * Plays a click and removes the lobby dialog with id 22, the same id that
 * LobbyDialogCancelListener3 and LobbySendTypeClickListener remove.
 */
package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

class LobbyCancelDialogClickListener implements View.OnClickListener {
    final LobbyScreen screen;

    LobbyCancelDialogClickListener(LobbyScreen screen) {
        this.screen = screen;
    }

    public void onClick(View v) {
        Audio.playVariation(R.raw.click);
        this.screen.removeDialog(22);
    }
}
