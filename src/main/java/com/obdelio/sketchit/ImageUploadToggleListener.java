/*
 * Copies the image upload toggle into the createchat_imageupload preference on every change, true
 * or false. CreateChatClickListener reads the checkbox itself, not this preference.
 */
package com.obdelio.sketchit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class ImageUploadToggleListener implements CompoundButton.OnCheckedChangeListener {

    final LobbyScreen lobby;

    ImageUploadToggleListener(LobbyScreen lobbyScreen) {
        lobby = lobbyScreen;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(lobby.getBaseContext()).edit();
        editor.putBoolean("createchat_imageupload", isChecked);
        editor.commit();
    }

}
