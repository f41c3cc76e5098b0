/*
 * When the achievements dialog is cancelled, releases the GameScreen's references to it, its list
 * adapter and its list, then dismisses it and removes dialog 29 so a later show builds it again.
 */
package com.obdelio.sketchit;

import android.content.DialogInterface;
import android.widget.ListView;

class GameAchievementsDialogCancelListener implements DialogInterface.OnCancelListener {
    final GameScreen screen;

    GameAchievementsDialogCancelListener(GameScreen screen) {
        this.screen = screen;
    }

    public void onCancel(DialogInterface dialog) {
        screen.achievementsDialog = null;
        ListView listView = (ListView)screen.achievementsView.findViewById(R.id.achievementsListView);
        // Detaching the adapter drops the list view's hold on the old rows before the fields are
        // cleared.
        listView.setAdapter(null);
        screen.achievementsAdapter = null;
        screen.achievementsList = null;
        dialog.dismiss();
        screen.removeDialog(29);
    }
}
