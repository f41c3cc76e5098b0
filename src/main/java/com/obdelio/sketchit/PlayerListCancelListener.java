/*
 * On cancel, clears the lobby's rank dialog reference and detaches the adapter from the player
 * list view. It then drops the lobby's adapter and entries, and finally dismisses and removes
 * managed dialog 11.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;
import android.widget.ListView;

class PlayerListCancelListener implements DialogInterface.OnCancelListener {
    final LobbyScreen screen;

    PlayerListCancelListener(final LobbyScreen lobby) {
        screen = lobby;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        screen.rankDialog = null;

        ((ListView) screen.bannerView.findViewById(R.id.playerListView)).setAdapter(null);
        screen.pagerAdapter = null;
        screen.playerEntries = null;

        dialog.dismiss();
        screen.removeDialog(11);
    }
}
