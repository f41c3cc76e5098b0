/*
 * Builds and sends the create-game request. It reads name, motd, password, reputation and maximum
 * players from createPlayerView. It takes mode, permissions and the dictionary index from
 * preferences saved by other listeners. All of it goes into one GenericMessage of type 5760
 * through PolarisNet.
 */
package com.obdelio.sketchit;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class CreateGameClickListener implements View.OnClickListener {

    final LobbyScreen lobby;

    CreateGameClickListener(LobbyScreen lobbyScreen) {
        lobby = lobbyScreen;
    }

    @Override
    public void onClick(View view) {
        try {
            String gameName = ((EditText) lobby.createPlayerView.findViewById(R.id.name)).getText().toString();
            String motd = ((EditText) lobby.createPlayerView.findViewById(R.id.motd)).getText().toString();
            String password = ((EditText) lobby.createPlayerView.findViewById(R.id.password)).getText().toString();
            // Integer.valueOf throws on an empty or non-numeric field. The outer catch then ends
            // the click without sending anything and leaves the create button enabled.
            int reputation = Integer.valueOf(((EditText) lobby.createPlayerView.findViewById(R.id.reputation)).getText().toString());
            int maxPlayers = Integer.valueOf(((EditText) lobby.createPlayerView.findViewById(R.id.maxplayers)).getText().toString());
            int permissions = PreferenceManager.getDefaultSharedPreferences(lobby.getBaseContext()).getInt("creategame_permissions", 0);
            int mode = PreferenceManager.getDefaultSharedPreferences(lobby.getBaseContext()).getInt("creategame_mode", 0);

            String dictName;
            try {
                // A missing preference gives index -1. Any exception from this lookup leaves
                // dictName empty.
                dictName = lobby.dictionaryNames.get(PreferenceManager.getDefaultSharedPreferences(lobby.getBaseContext()).getInt("creategame_dictionary", -1));
            } catch(Exception e) {
                e.printStackTrace();
                dictName = "";
            }

            GenericMessage msg = new GenericMessage((short) 5760, GenericMessage.MAX_MESSAGE_LENGTH);
            msg.putString(gameName);
            msg.putString(motd);
            msg.putInt(mode);
            msg.putInt(permissions);
            msg.putInt(maxPlayers);
            msg.putInt(reputation);
            msg.putString(password);
            // Keeps the text before the bracket, minus the space in front of it. In "Animals [en]"
            // the "[" is at 8, so substring(0, 7) gives "Animals". An empty name gives
            // substring(0, -2), which throws into the outer catch, so nothing is sent.
            msg.putString(dictName.substring(0, dictName.indexOf("[")-1));
            PolarisNet.sendPacket(msg);
            ((Button)lobby.createPlayerView.findViewById(R.id.createbutton)).setEnabled(false);
        } catch (Exception e) {

        }
    }

}
