/*
 * Turns a list of friend rows, each a string-keyed map, into list items showing name, reputation,
 * permission style, online, ignored and gallery icons, avatar, reward stars and a coloured
 * friendship status. getView reuses recycled row views through a FriendRowHolder kept in the
 * view's tag. The ignored state and the star count are read from SessionManager by id and
 * reputation rather than from the map.
 */
package com.obdelio.sketchit;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdelio.engine.helper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

/** Profile friends list item adapter*/
class ProfileFriendsListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied, so changes the owner makes to the list are what getCount and
	 * getView read.
	 */
	private ArrayList<HashMap<String, Object>> rows;
	
	public ProfileFriendsListAdapter(ArrayList<HashMap<String, Object>> r,
			Context context){
		rows = r;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return rows.size();
	}

	public Object getItem(int position) {
		return rows.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so it does not follow a row if the list is reordered.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		FriendRowHolder holder;

        // Only a new view is inflated and looked up; a recycled view already carries its holder in
        // its tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.profilefriendslistrow, null);

            holder = new FriendRowHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.text1);
            holder.reputationText = (TextView) convertView.findViewById(R.id.text2);
            holder.levelText = (TextView) convertView.findViewById(R.id.text3);
            holder.text4 = (TextView) convertView.findViewById(R.id.text4);
            holder.friendStatusText = (TextView) convertView.findViewById(R.id.text5);
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.icon);
            holder.onlineIcon = (ImageView) convertView.findViewById(R.id.icon_completed);
            holder.ignoredIcon = (ImageView) convertView.findViewById(R.id.icon_ignored);
            holder.galleryIcon = (ImageView) convertView.findViewById(R.id.icon_gallery);
            holder.reward1Icon = (ImageView) convertView.findViewById(R.id.reward1);
            holder.reward2Icon = (ImageView) convertView.findViewById(R.id.reward2);
            holder.reward3Icon = (ImageView) convertView.findViewById(R.id.reward3);

            convertView.setTag(holder);
        } else {
            holder = (FriendRowHolder) convertView.getTag();
        }
        
        // reputation, permissions, isOnline, id, revision and friendStatus must all be present,
        // since a missing Integer or Boolean fails on unboxing and a missing string fails when
        // matched.
        holder.nameText.setText((String)rows.get(position).get("name"));
        holder.reputationText.setText(holder.reputationText.getContext().getString(R.string.reputation) + " " + (Integer)rows.get(position).get("reputation"));
        
        // Values 0 to 3 each pick a name style; any other value leaves the style the view last
        // had, which on a recycled view is an earlier row's.
        switch((Integer)rows.get(position).get("permissions")){
        case 0:
        	holder.nameText.setTextAppearance(convertView.getContext(), R.style.playerNameUser);
        	break;
        case 1:
        	holder.nameText.setTextAppearance(convertView.getContext(), R.style.playerNameModerator);
        	break;
        case 2:
        	holder.nameText.setTextAppearance(convertView.getContext(), R.style.playerNameAdmin);
        	break;
        case 3:
        	holder.nameText.setTextAppearance(convertView.getContext(), R.style.playerNameSuperModerator);
        	break;
        }
        
        // Typefaces are set after setTextAppearance because applying a style resets the typeface;
        // all five text views get the same font.
        holder.nameText.setTypeface(SessionManager.getPurisaFont());
        holder.reputationText.setTypeface(SessionManager.getPurisaFont());
        holder.levelText.setTypeface(SessionManager.getPurisaFont());
        holder.text4.setTypeface(SessionManager.getPurisaFont());
        holder.friendStatusText.setTypeface(SessionManager.getPurisaFont());
        
        // Hidden icons use INVISIBLE rather than GONE, so they keep their space and the row layout
        // does not shift.
        if((Boolean)rows.get(position).get("isOnline") == true){
        	holder.onlineIcon.setVisibility(View.VISIBLE);
        } else {
        	holder.onlineIcon.setVisibility(View.INVISIBLE);
        }
        
        if(SessionManager.isIgnored((Integer)(rows.get(position).get("id")))){
        	holder.ignoredIcon.setVisibility(View.VISIBLE);
        } else {
        	holder.ignoredIcon.setVisibility(View.INVISIBLE);
        }
        
        // hasGallery is optional: checking containsKey first means an absent key hides the icon
        // instead of failing on unboxing.
        if(rows.get(position).containsKey("hasGallery") && (Boolean)rows.get(position).get("hasGallery") == true){
        	holder.galleryIcon.setVisibility(View.VISIBLE);
        } else {
        	holder.galleryIcon.setVisibility(View.INVISIBLE);
        }
        
        // String.matches needs the whole string to match, so only a revision of exactly "0" loads
        // the shared dummy thumbnail; any other revision requests that name's thumbnail at that
        // revision, with avatar_thumb as the default drawable.
        if(((String)rows.get(position).get("revision")).matches("0")){
        	UrlImageViewHelper.setUrlDrawable(holder.avatarImage, "http://" + SessionManager.primaryHost + "/avatar.php?name=dummy&rev=0&thumb", R.drawable.avatar_thumb);
        } else {
        	UrlImageViewHelper.setUrlDrawable(holder.avatarImage, "http://" + SessionManager.primaryHost + "/avatar.php?name=" + (String)rows.get(position).get("name") + "&rev=" + (String)rows.get(position).get("revision") + "&thumb", R.drawable.avatar_thumb);
        }
        
        // All three stars are hidden first because a recycled view may still show an earlier row's
        // stars; the switch then turns on only the ones this row earns.
        holder.reward1Icon.setVisibility(View.GONE);
        holder.reward2Icon.setVisibility(View.GONE);
        holder.reward3Icon.setVisibility(View.GONE);
        
        // The level bucket for the reputation selects zero to three stars filled left to right,
        // e.g. bucket 7 shows gold, gold, bronze; a bucket outside 0 to 9 shows none.
        switch(SessionManager.getLevelBucket((Integer)rows.get(position).get("reputation"))){
        case 0:
        	//Noob - no awards yet
        	break;
        case 1:
        	//Bronze Star (left)
        	holder.reward1Icon.setVisibility(View.VISIBLE);
        	holder.reward1Icon.setImageResource(R.drawable.award_star_bronze_3);
        	break;
        case 2:
    		//Silver star (left)
        	holder.reward1Icon.setVisibility(View.VISIBLE);
        	holder.reward1Icon.setImageResource(R.drawable.award_star_silver_3);
        	break;
        case 3:
    		//Gold star (left)
        	holder.reward1Icon.setVisibility(View.VISIBLE);
        	holder.reward1Icon.setImageResource(R.drawable.award_star_gold_3);
        	break;
        case 4:
    		//Gold, Bronze stars (left,center)
        	holder.reward1Icon.setVisibility(View.VISIBLE);
        	holder.reward2Icon.setVisibility(View.VISIBLE);
        	holder.reward1Icon.setImageResource(R.drawable.award_star_gold_3);
        	holder.reward2Icon.setImageResource(R.drawable.award_star_bronze_3);
        	break;
        case 5:
    		//Gold, Silver stars (left,center)
        	holder.reward1Icon.setVisibility(View.VISIBLE);
        	holder.reward2Icon.setVisibility(View.VISIBLE);
        	holder.reward1Icon.setImageResource(R.drawable.award_star_gold_3);
        	holder.reward2Icon.setImageResource(R.drawable.award_star_silver_3);
        	break;
        case 6:
    		//Gold, Gold stars (left,center)
        	holder.reward1Icon.setVisibility(View.VISIBLE);
        	holder.reward2Icon.setVisibility(View.VISIBLE);
        	holder.reward1Icon.setImageResource(R.drawable.award_star_gold_3);
        	holder.reward2Icon.setImageResource(R.drawable.award_star_gold_3);
        	break;
        case 7:
    		//Gold, Gold, Bronze stars
        	holder.reward1Icon.setVisibility(View.VISIBLE);
        	holder.reward2Icon.setVisibility(View.VISIBLE);
        	holder.reward3Icon.setVisibility(View.VISIBLE);
        	holder.reward1Icon.setImageResource(R.drawable.award_star_gold_3);
        	holder.reward2Icon.setImageResource(R.drawable.award_star_gold_3);
        	holder.reward3Icon.setImageResource(R.drawable.award_star_bronze_3);
        	break;
        case 8:
    		//Gold, Gold, Silver stars
        	holder.reward1Icon.setVisibility(View.VISIBLE);
        	holder.reward2Icon.setVisibility(View.VISIBLE);
        	holder.reward3Icon.setVisibility(View.VISIBLE);
        	holder.reward1Icon.setImageResource(R.drawable.award_star_gold_3);
        	holder.reward2Icon.setImageResource(R.drawable.award_star_gold_3);
        	holder.reward3Icon.setImageResource(R.drawable.award_star_silver_3);
        	break;
        case 9:
    		//Gold, Gold, Gold stars
        	holder.reward1Icon.setVisibility(View.VISIBLE);
        	holder.reward2Icon.setVisibility(View.VISIBLE);
        	holder.reward3Icon.setVisibility(View.VISIBLE);
        	holder.reward1Icon.setImageResource(R.drawable.award_star_gold_3);
        	holder.reward2Icon.setImageResource(R.drawable.award_star_gold_3);
        	holder.reward3Icon.setImageResource(R.drawable.award_star_gold_3);
        	break;
        }
        
        //set status text color based on type
        if(((String)rows.get(position).get("friendStatus")).matches("friend")){
        	// Only the exact values friend, pending_you and pending_other are handled; any other
        	// status leaves the text and colour the view last had, which on a recycled view is an
        	// earlier row's.
        	holder.friendStatusText.setTextColor(Color.rgb(0, 128, 0));
        	holder.friendStatusText.setText(R.string.relationFriend);
        } else if(((String)rows.get(position).get("friendStatus")).matches("pending_you")){
        	holder.friendStatusText.setTextColor(Color.rgb(0, 0, 128));
        	holder.friendStatusText.setText(R.string.relationPendingYou);
        } else if(((String)rows.get(position).get("friendStatus")).matches("pending_other")){
        	holder.friendStatusText.setTextColor(Color.rgb(0, 66, 128));
        	holder.friendStatusText.setText(R.string.relationPendingOther);
        }

        return convertView;
	}
	
	/**
	 * Caches a row's child views so getView can rebind a recycled view without looking them up
	 * again; one instance lives in each row view's tag.
	 */
	class FriendRowHolder {

		ImageView avatarImage;
		ImageView ignoredIcon;
		ImageView onlineIcon;
		ImageView galleryIcon;
		
		ImageView reward1Icon;
		ImageView reward2Icon;
		ImageView reward3Icon;
		
		TextView friendStatusText;
		TextView text4;
		TextView levelText;
		TextView nameText;
		TextView reputationText;

    }
}
