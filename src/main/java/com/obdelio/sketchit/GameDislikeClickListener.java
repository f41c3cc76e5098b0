/*
 * Handles the dislike button: plays a click, hides the button's parent container and with it the
 * button, sends a bare message of type 5479 with no payload, and shows a long "Disliked" toast.
 */
package com.obdelio.sketchit;

import android.view.View;
import android.widget.Toast;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class GameDislikeClickListener implements View.OnClickListener {
    final GameScreen screen;

    GameDislikeClickListener(GameScreen screen) {
        this.screen = screen;
    }

    public void onClick(View v) {
        Audio.playVariation(R.raw.click);
        View parent = (View)v.getParent();
        parent.setVisibility(View.GONE);
        PolarisNet.sendPacket(new GenericMessage((short) 5479));
        Toast.makeText(v.getContext(), "Disliked", Toast.LENGTH_LONG).show();
    }
}
