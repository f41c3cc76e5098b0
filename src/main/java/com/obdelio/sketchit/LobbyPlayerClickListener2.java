/*
 * Handles clicks on entries of the lobby screen's bannerHolder list for one room. If the clicked
 * view's tag is a ModeratorRowHolder, it opens dialog 6 with that entry's name, revision and
 * permissions and sends message 5509 with the name. Any other view must carry its list position as
 * an Integer tag. In that case it sends message 5927 with the room id and the entry id, then
 * message 5924 with the room id.
 */
package com.obdelio.sketchit;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.util.ArrayList;
import java.util.HashMap;

class LobbyPlayerClickListener2 extends LocalModeratorListAdapter {
    final LobbyScreen screen;
    final RoomManager.Room playerInfo;

    LobbyPlayerClickListener2(LobbyScreen lobbyScreen, ArrayList arrayList, Context context, boolean deleteVisible, RoomManager.Room playerInfo) {
        super(arrayList, context, deleteVisible);
        this.screen = lobbyScreen;
        this.playerInfo = playerInfo;
    }

    @Override
    public void onClick(View view) {
        Audio.playVariation(R.raw.click);
        if (view.getTag() instanceof LocalModeratorListAdapter.ModeratorRowHolder) {
            // The entry's position comes from the tag of the holder's delete button, so that tag
            // must hold an Integer index into bannerHolder.
            HashMap hashMap = (HashMap) this.screen.bannerHolder.getItem(((Integer) ((LocalModeratorListAdapter.ModeratorRowHolder) view.getTag()).deleteButton.getTag()).intValue());
            Bundle bundle = new Bundle();
            bundle.putString("name", (String) hashMap.get("name"));
            bundle.putString("revision", (String) hashMap.get("revision"));
            // String concatenation turns the permissions value into text, so a missing value
            // becomes "null".
            bundle.putString("permissions", "" + hashMap.get("permissions"));
            this.screen.showDialogWithArgs(6, bundle);
            GenericMessage genericMessage = new GenericMessage((short) 5509);
            genericMessage.putString((String) hashMap.get("name"));
            PolarisNet.sendPacket(genericMessage);
            return;
        }
        HashMap hashMap2 = (HashMap) this.screen.bannerHolder.getItem(((Integer) view.getTag()).intValue());
        // Nothing is sent when the entry at that position is null.
        if (hashMap2 != null) {
            GenericMessage genericMessage2 = new GenericMessage((short) 5927);
            genericMessage2.putInt(this.playerInfo.id);
            genericMessage2.putInt(((Integer) hashMap2.get("id")).intValue());
            PolarisNet.sendPacket(genericMessage2);
            GenericMessage genericMessage3 = new GenericMessage((short) 5924);
            genericMessage3.putInt(this.playerInfo.id);
            PolarisNet.sendPacket(genericMessage3);
        }
    }
}
