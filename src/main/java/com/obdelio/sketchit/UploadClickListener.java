package com.obdelio.sketchit;

import android.content.Intent;
import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

/**
 * Opens the gallery picker for a new avatar. The picked image comes back to the screen's
 * onActivityResult under request code 2, which crops and uploads it.
 */
class UploadClickListener implements View.OnClickListener {

    final LobbyScreen lobby;

    UploadClickListener(LobbyScreen lobbyScreen) {
        lobby = lobbyScreen;
    }

    @Override
    public void onClick(View v) {
        Audio.playVariation(R.raw.click);
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Any image MIME type may be picked.
        intent.setType("image/*");
        // The 2 must match the code onActivityResult checks; changing one means changing the
        // other.
        lobby.startActivityForResult(intent, 2);
    }

}
