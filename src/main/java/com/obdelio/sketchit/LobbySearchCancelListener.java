/*
 * Tears down the lobby search on cancel. It drops the footer loader, detaches the result list's
 * adapter and clears the adapter and items, then dismisses the dialog and removes dialog 10.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;
import android.widget.ListView;

class LobbySearchCancelListener implements DialogInterface.OnCancelListener
{
	final LobbyScreen lobbyScreen;
	
	LobbySearchCancelListener( LobbyScreen _lobbyScreen )
	{
		lobbyScreen = _lobbyScreen;
	}
	
	@Override
	public void onCancel( final DialogInterface dialog )
	{
		lobbyScreen.footerLoader = null;
		((ListView)lobbyScreen.footerView.findViewById( R.id.searchResultsListView )).setAdapter( null );
		lobbyScreen.searchAdapter = null;
		lobbyScreen.searchResultItems = null;
		// The dialog is dismissed only after the search state is cleared.
		dialog.dismiss();
		lobbyScreen.removeDialog( 10 );
	}
}
