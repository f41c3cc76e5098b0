/*
 * When the friends dialog is cancelled, clears the LobbyScreen's dialog reference, detaches the
 * adapter from the friend list, drops the adapter and its items, then dismisses the dialog and
 * removes dialog 9 so it is rebuilt.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;
import android.widget.ListView;

class LobbyFriendListCancelListener implements DialogInterface.OnCancelListener {
    final LobbyScreen screen;

    LobbyFriendListCancelListener(LobbyScreen screen) {
        this.screen = screen;
    }

    public void onCancel(DialogInterface dialog) {
        screen.friendsDialog = null;
        ListView listView = (ListView)screen.friendsDialogView.findViewById(R.id.friendListView);
        listView.setAdapter(null);
        screen.aboutAdapter = null;
        screen.aboutItems = null;
        dialog.dismiss();
        screen.removeDialog(9);
    }
}
