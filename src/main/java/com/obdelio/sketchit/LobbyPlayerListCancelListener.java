/*
 * On cancel, drops the lobby's rank dialog, detaches the player list's adapter and clears the
 * pager adapter and player entries. Only then does it dismiss the dialog and remove dialog 4.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.widget.ListView;

class LobbyPlayerListCancelListener implements OnCancelListener {
	final LobbyScreen lobby;

	LobbyPlayerListCancelListener(LobbyScreen lobby) {
		this.lobby = lobby;
	}

	public void onCancel(DialogInterface dlg) {
		lobby.rankDialog = null;
		ListView list = (ListView) lobby.bannerView.findViewById(R.id.playerListView);
		list.setAdapter(null);
		lobby.pagerAdapter = null;
		lobby.playerEntries = null;
		dlg.dismiss();
		lobby.removeDialog(4);
	}
}
