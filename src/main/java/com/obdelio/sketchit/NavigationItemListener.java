/*
 * Handles picks from the lobby's navigation drawer. Each pick plays a click, unchecks the item and
 * closes the drawer, then opens the matching lobby dialog by its id. Most entries also send one or
 * more packets right after showing the dialog. The profile, search and premium entries only open a
 * dialog. Some packet values come from lobby state, such as the current rank level and page count.
 * An item id that is not listed does nothing beyond closing the drawer.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;
import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {

    final LobbyScreen lobby;

    NavigationItemListener(LobbyScreen lobby1) {
        lobby = lobby1;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        Audio.playVariation(R.raw.click);

        // Unchecking means no item stays highlighted, so each entry works as a one-off action
        // rather than a selected section.
        menuItem.setChecked(false);

        lobby.drawerLayout.closeDrawer(GravityCompat.START);

        switch(menuItem.getItemId()) {
            case R.id.navigation_item_friends:
                lobby.showDialog(9);
                GenericMessage friendsMessage = new GenericMessage((short) 5637);
                friendsMessage.putInt(-1);
                PolarisNet.sendPacket(friendsMessage);
                break;
            case R.id.navigation_item_friends_top_sketches:
                lobby.showDialog(12);
                PolarisNet.sendPacket(new GenericMessage((short) 5522));
                break;
            case R.id.navigation_item_achievements:
                Bundle args = new Bundle();
                // Dialog 29 gets an empty name argument, and it is the dialog
                // AchievementsDialogCancelListener clears on cancel.
                args.putString("name", "");
                lobby.showDialogWithArgs(29, args);
                GenericMessage achievementsMessage = new GenericMessage((short) 5511);
                achievementsMessage.putInt(0);
                PolarisNet.sendPacket(achievementsMessage);
                break;
            case R.id.navigation_item_profile:
                lobby.showDialog(2);
                break;
            case R.id.navigation_item_top_sketches:
                lobby.showDialog(5);
                PolarisNet.sendPacket(new GenericMessage((short) 5520));
                break;
            case R.id.navigation_item_personal_top_sketches:
                // Passes null arguments, while the achievements entry passes a bundle.
                lobby.showDialogWithArgs(18, null);
                PolarisNet.sendPacket(new GenericMessage((short) 5936));
                break;
            case R.id.navigation_item_rank:
                // The rank entry sends two requests, one with the lobby's playerRankLevel and one
                // with its pageCount. PreviousPageClickListener later lowers playerRankLevel and
                // sends the 5505 request again.
                lobby.showDialog(4);
                GenericMessage requestRankMessage = new GenericMessage((short) 5505);
                requestRankMessage.putInt(lobby.playerRankLevel);
                PolarisNet.sendPacket(requestRankMessage);
                GenericMessage requestPageMessage = new GenericMessage((short) 5494);
                requestPageMessage.putInt(lobby.pageCount);
                PolarisNet.sendPacket(requestPageMessage);
                break;
            case R.id.navigation_item_search:
                lobby.showDialog(10);
                break;
            case R.id.navigation_item_friends_ranking:
                lobby.showDialog(11);
                PolarisNet.sendPacket(new GenericMessage((short) 5507));
                PolarisNet.sendPacket(new GenericMessage((short) 5496));
                break;
            case R.id.navigation_item_premium:
                lobby.showDialog(20);
                break;
            default:
                break;
        }

        // Returning true marks the selection as handled, including for ids that matched no case.
        return true;
    }
}
