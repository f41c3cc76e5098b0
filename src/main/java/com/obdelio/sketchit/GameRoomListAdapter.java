/*
 * Turns a list of game-room maps into list rows, reusing recycled rows through a holder kept in
 * the view tag. Each row shows the room name and a dictionary line unless the mode is 2. It also
 * shows a player count with optional minutes, a flag chosen from the language code, and a red or
 * green status tint that depends on whether the room is full. The flags come from a phone set or a
 * tablet set, chosen once in the constructor. The adapter registers itself as the click listener
 * of both the info button and the whole row.
 */
package com.obdelio.sketchit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

class GameRoomListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Each map needs "name", "dictionaryName", "minutesRemaining", "numPlayers", "maxPlayers" and
	 * "langCode" as String, and "mode" as Integer. A value of any other type fails the casts in
	 * getView.
	 */
	private ArrayList<HashMap<String, Object>> rooms;
	private LayoutInflater inflater;
	/**
	 * Set once from SessionManager.isTablet() at construction; when true, getView uses the
	 * drawables ending in _tablet.
	 */
	private boolean tablet = false;

	public GameRoomListAdapter(ArrayList<HashMap<String, Object>> rooms,
			Context context) {
		this.rooms = rooms;
		this.inflater = LayoutInflater.from(context);
		
		if (SessionManager.isTablet())
			tablet = true;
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
		GameRoomViewHolder holder;
		// Only new rows are inflated and searched for their children; recycled rows take their
		// holder from the tag.
		if (view == null) {
			view = inflater.inflate(R.layout.gameroomlistrow, null);
			holder = new GameRoomViewHolder();
			holder.name = (TextView) view.findViewById(R.id.text1);
			holder.dictionary = (TextView) view.findViewById(R.id.text2);
			holder.playerCount = (TextView) view.findViewById(R.id.text3);
			holder.langFlag = (ImageView) view.findViewById(R.id.img);
			holder.statusIcon = (ImageView) view.findViewById(R.id.img2);
			holder.infoButton = (ImageView) view.findViewById(R.id.info_button);
			view.setTag(holder);
		} else {
			holder = (GameRoomViewHolder)view.getTag();
		}
		holder.name.setText((String)rooms.get(index).get("name"));
		
		// Mode 2 hides the dictionary line and, further down, gets the default flag. INVISIBLE
		// still keeps the line's space in the row layout.
		if (((Integer)rooms.get(index).get("mode")) != 2) {
			holder.dictionary.setVisibility(View.VISIBLE);
			
			if (SessionManager.isGerman())
				holder.dictionary.setText("Dict: " + (String)rooms.get(index).get("dictionaryName"));
			else 
				holder.dictionary.setText("Dict: " + (String)rooms.get(index).get("dictionaryName"));
		} else {
			holder.dictionary.setVisibility(View.INVISIBLE);
		}
		
		// The value "-1" drops the minutes suffix. For example, "3", "8" and "-1" give "3 / 8",
		// while "3", "8" and "12" give "3 / 8 (12 m)".
		if (((String)rooms.get(index).get("minutesRemaining")).equalsIgnoreCase("-1")) {
			holder.playerCount.setText((String)rooms.get(index).get("numPlayers") + " / " + (String)rooms.get(index).get("maxPlayers"));
		} else {
			holder.playerCount.setText((String)rooms.get(index).get("numPlayers") + " / " + (String)rooms.get(index).get("maxPlayers") + " (" + (String)rooms.get(index).get("minutesRemaining") + " m)");
		}

		holder.name.setTypeface(SessionManager.getPurisaFont());
		holder.dictionary.setTypeface(SessionManager.getPurisaFont());
		holder.playerCount.setTypeface(SessionManager.getPurisaFont());
		
		// langCode is only read when mode is not 2, and in that case it must be non-null or
		// matches throws.
		String langCode = (String)rooms.get(index).get("langCode");
		
		if (!tablet) {
			if(((Integer)rooms.get(index).get("mode")) == 2) {
				holder.langFlag.setImageResource(R.drawable.deflang);
			} else {
				// matches tests the whole string against a pattern. These codes are plain letters,
				// so each test is an exact comparison, and any other code, such as "EN", falls
				// through to deflang.
				if(langCode.matches("en")) {
					holder.langFlag.setImageResource(R.drawable.en);
				} else if(langCode.matches("de")) {
					holder.langFlag.setImageResource(R.drawable.de);
				} else if(langCode.matches("ru")) {
					holder.langFlag.setImageResource(R.drawable.ru);
				} else if(langCode.matches("es")) {
					holder.langFlag.setImageResource(R.drawable.es);
				} else if(langCode.matches("it")) {
					holder.langFlag.setImageResource(R.drawable.it);
				} else if(langCode.matches("fr")) {
					holder.langFlag.setImageResource(R.drawable.fr);
				} else if(langCode.matches("hu")) {
					holder.langFlag.setImageResource(R.drawable.hu);
				} else if(langCode.matches("dut")) {
					holder.langFlag.setImageResource(R.drawable.dut);
				} else if(langCode.matches("se")) {
					holder.langFlag.setImageResource(R.drawable.se);
				} else if(langCode.matches("fil")) {
					holder.langFlag.setImageResource(R.drawable.fil);
				} else if(langCode.matches("ar")) {
					holder.langFlag.setImageResource(R.drawable.ar);
				} else if(langCode.matches("vie")) {
					holder.langFlag.setImageResource(R.drawable.vie);
				} else if(langCode.matches("cro")) {
					holder.langFlag.setImageResource(R.drawable.cro);
				} else if(langCode.matches("mal")) {
					holder.langFlag.setImageResource(R.drawable.mal);
				} else if(langCode.matches("heb")) {
					holder.langFlag.setImageResource(R.drawable.heb);
				} else {
					holder.langFlag.setImageResource(R.drawable.deflang);
				}
			}
		} else {
			// The same code-to-flag mapping as the phone branch, using each drawable's _tablet
			// variant.
			if (((Integer)rooms.get(index).get("mode")) == 2) {
				holder.langFlag.setImageResource(R.drawable.deflang_tablet);
			} else {
				if(langCode.matches("en")) {
					holder.langFlag.setImageResource(R.drawable.en_tablet);
				} else if(langCode.matches("de")) {
					holder.langFlag.setImageResource(R.drawable.de_tablet);
				} else if(langCode.matches("ru")) {
					holder.langFlag.setImageResource(R.drawable.ru_tablet);
				} else if(langCode.matches("es")) {
					holder.langFlag.setImageResource(R.drawable.es_tablet);
				} else if(langCode.matches("it")) {
					holder.langFlag.setImageResource(R.drawable.it_tablet);
				} else if(langCode.matches("fr")) {
					holder.langFlag.setImageResource(R.drawable.fr_tablet);
				} else if(langCode.matches("hu")) {
					holder.langFlag.setImageResource(R.drawable.hu_tablet);
				} else if(langCode.matches("dut")) {
					holder.langFlag.setImageResource(R.drawable.dut_tablet);
				} else if(langCode.matches("se")) {
					holder.langFlag.setImageResource(R.drawable.se_tablet);
				} else if(langCode.matches("fil")) {
					holder.langFlag.setImageResource(R.drawable.fil_tablet);
				} else if(langCode.matches("ar")) {
					holder.langFlag.setImageResource(R.drawable.ar_tablet);
				} else if(langCode.matches("vie")) {
					holder.langFlag.setImageResource(R.drawable.vie_tablet);
				} else if(langCode.matches("cro")) {
					holder.langFlag.setImageResource(R.drawable.cro_tablet);
				} else if(langCode.matches("mal")) {
					holder.langFlag.setImageResource(R.drawable.mal_tablet);
				} else if(langCode.matches("heb")) {
					holder.langFlag.setImageResource(R.drawable.heb_tablet);
				} else {
					holder.langFlag.setImageResource(R.drawable.deflang_tablet);
				}
			}
		}
		
		// ImageView.setAlpha(int) takes 0 to 255, so 90 draws the flag at roughly 35 percent
		// opacity.
		holder.langFlag.setAlpha(90);

		
		// A whole-string match of the player count against the maximum tints the icon red: "8"
		// with "8" gives red, "7" with "8" gives green. MULTIPLY blends the colour with the icon's
		// own pixels.
		if (((String)rooms.get(index).get("numPlayers")).matches((String)rooms.get(index).get("maxPlayers"))) {
			holder.statusIcon.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
		} else {
			holder.statusIcon.setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
		}


	    // Stores the row position as the info button's tag, and sets this adapter as the listener
	    // for the button and for the row itself.
	    holder.infoButton.setTag(index);                      
	    holder.infoButton.setOnClickListener(this); 
	    view.setOnClickListener(this);
	    // Blocks the list's descendants from taking focus, so the list itself keeps focus.
	    parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		return view;
	}

	class GameRoomViewHolder {
		TextView name;
		TextView dictionary;
		TextView playerCount;
		ImageView langFlag;
		ImageView statusIcon;
		ImageView infoButton;
	}

	public void onClick(View v) {
	}
}
