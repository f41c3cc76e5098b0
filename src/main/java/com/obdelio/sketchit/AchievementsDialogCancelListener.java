/*
 * When the achievements dialog is cancelled, clears the lobby's references to the dialog, its list
 * adapter and its list data, then dismisses the dialog and removes dialog 29 so that the next show
 * builds it again.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;
import android.widget.ListView;

class AchievementsDialogCancelListener implements DialogInterface.OnCancelListener {

    final LobbyScreen lobby;

    AchievementsDialogCancelListener(LobbyScreen lobby1) {
        lobby = lobby1;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        lobby.achievementsDialog = null;
        ((ListView) lobby.achievementsView.findViewById(R.id.achievementsListView)).setAdapter(null);
        lobby.achievementAdapter = null;
        lobby.achievementList = null;
        dialog.dismiss();
        lobby.removeDialog(29);
    }
}
