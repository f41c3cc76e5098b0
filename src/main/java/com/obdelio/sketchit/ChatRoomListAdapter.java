/*
 * Turns a list of room maps into rows for an Android list. A new row is inflated and its child
 * views are looked up once and kept in a holder stored as the view's tag; a recycled row reuses
 * that holder. Each row reads the room's name, owner name, player and moderator counts and a
 * permissions code from the map at its index. It sets the shared font and picks an access icon
 * from the code. The list is stored by reference, not copied.
 */
package com.obdelio.sketchit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

class ChatRoomListAdapter extends BaseAdapter {

	/**
	 * Each map must hold "name" and "ownerName" as String and "numPlayers", "numModerators" and
	 * "permissions" as Integer. A value of another type makes getView throw ClassCastException.
	 */
	private ArrayList<HashMap<String, Object>> rooms;
	private LayoutInflater inflater;

	public ChatRoomListAdapter(ArrayList<HashMap<String, Object>> rooms,
			Context context) {
		this.rooms = rooms;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return rooms.size();
	}

	public Object getItem(int index) {
		return rooms.get(index);
	}

	public long getItemId(int index) {
		return index;
	}

	public View getView(int index, View view, ViewGroup parent) {
		ChatRoomViewHolder holder;
		// Only a freshly inflated row pays for findViewById; a recycled row takes the holder it
		// already carries, so scrolling skips the lookups.
		if (view == null) {
			view = inflater.inflate(R.layout.chatroomlistrow, null);
			holder = new ChatRoomViewHolder();
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.owner = (TextView) view.findViewById(R.id.owner);
			holder.players = (TextView) view.findViewById(R.id.players);
			holder.moderators = (TextView) view.findViewById(R.id.moderators);
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			holder.personIcon = (ImageView) view.findViewById(R.id.icon_person);
			holder.moderatorIcon = (ImageView) view.findViewById(R.id.icon_moderator);
			view.setTag(holder);
		} else {
			holder = (ChatRoomViewHolder)view.getTag();
		}

		holder.title.setText((String)rooms.get(index).get("name"));
		holder.owner.setText((String)rooms.get(index).get("ownerName"));
		holder.players.setText(String.valueOf((Integer)rooms.get(index).get("numPlayers")));
		holder.moderators.setText(String.valueOf((Integer)rooms.get(index).get("numModerators")));
		
		holder.title.setTypeface(SessionManager.getPurisaFont());
		holder.owner.setTypeface(SessionManager.getPurisaFont());
		holder.players.setTypeface(SessionManager.getPurisaFont());
		holder.moderators.setTypeface(SessionManager.getPurisaFont());
		
		// Codes other than 0, 1 or 2 change nothing, so the icon keeps whatever visibility and
		// image an earlier use of this view gave it.
		switch ((Integer)rooms.get(index).get("permissions")) {
		case 0:
			holder.icon.setVisibility(View.INVISIBLE);
			break;
		case 1:
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(R.drawable.icon_password);
			break;
		case 2:
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(R.drawable.icon_friends);
			break;
		}
		return view;
	}

	/**
	 * The child views of one row, cached in that row's tag.
	 */
	class ChatRoomViewHolder {
		TextView title;
		TextView owner;
		TextView players;
		TextView moderators;
		ImageView icon;
		ImageView personIcon;
		ImageView moderatorIcon;
	}
}
