/*
 * Turns a list of player rows, each a string-keyed map, into list items for moderator listings.
 * getView reuses recycled row views through a ModeratorRowHolder kept in the view's tag, then
 * fills name with rank, reputation, permission style, online, friend, ignored and gallery icons,
 * avatar and reward stars. The ignored state and the star count come from SessionManager, not the
 * map. Whether the delete button shows is fixed for the adapter's lifetime by the constructor
 * flag.
 */
package com.obdelio.sketchit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdelio.engine.helper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

/** Local moderator list item adapter*/
class LocalModeratorListAdapter extends BaseAdapter implements View.OnClickListener {
	
	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied, so changes the owner makes to the list are what getCount and
	 * getView read.
	 */
	private ArrayList<HashMap<String, Object>> rows;
	/**
	 * Chosen once in the constructor and applied only when a row view is first inflated.
	 */
	private boolean deleteButtonVisible = false;
	
	public LocalModeratorListAdapter(ArrayList<HashMap<String, Object>> r,
			Context context, boolean deleteVisible){
		rows = r;
		inflater = LayoutInflater.from(context);
		deleteButtonVisible = deleteVisible;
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

		ModeratorRowHolder holder;

        // Only a new view is inflated and looked up; a recycled view already carries its holder in
        // its tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.localmoderatorlistrow, null);

            holder = new ModeratorRowHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.text1);
            holder.reputationText = (TextView) convertView.findViewById(R.id.text2);
            holder.detailText = (TextView) convertView.findViewById(R.id.text3);
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.icon);
            holder.onlineIcon = (ImageView) convertView.findViewById(R.id.icon_completed);
            holder.ignoredIcon = (ImageView) convertView.findViewById(R.id.icon_ignored);
            holder.friendIcon = (ImageView) convertView.findViewById(R.id.icon_friend);
            holder.galleryIcon = (ImageView) convertView.findViewById(R.id.icon_gallery);
            holder.reward1Icon = (ImageView) convertView.findViewById(R.id.reward1);
            holder.reward2Icon = (ImageView) convertView.findViewById(R.id.reward2);
            holder.reward3Icon = (ImageView) convertView.findViewById(R.id.reward3);
            holder.deleteButton = (Button) convertView.findViewById(R.id.buttonDeleteNotification);
            
            // Applying this only at inflation still covers recycled views, because every row from
            // this adapter uses the same flag.
            if(deleteButtonVisible){
            	holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
            	holder.deleteButton.setVisibility(View.GONE);
            }

            convertView.setTag(holder);
        } else {
            holder = (ModeratorRowHolder) convertView.getTag();
        }
        
        // rank must be present; a positive rank is prefixed, e.g. rank 3 with name "abc" shows "3.
        // abc", while 0 or less shows the name alone.
        if((Integer)rows.get(position).get("rank") > 0){
        	holder.nameText.setText((Integer)rows.get(position).get("rank") + ". " + (String)rows.get(position).get("name"));
        } else {
        	holder.nameText.setText((String)rows.get(position).get("name"));
        }
        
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
        
        // Typefaces are set after setTextAppearance because applying a style resets the typeface,
        // which would otherwise replace this font.
        holder.nameText.setTypeface(SessionManager.getPurisaFont());
        holder.reputationText.setTypeface(SessionManager.getPurisaFont());
        holder.detailText.setTypeface(SessionManager.getPurisaFont());
        
        // isOnline and isFriend must be present Booleans, since a missing key fails on unboxing;
        // hidden icons use INVISIBLE so they keep their space and the row layout does not shift.
        if((Boolean)rows.get(position).get("isOnline") == true){
        	holder.onlineIcon.setVisibility(View.VISIBLE);
        } else {
        	holder.onlineIcon.setVisibility(View.INVISIBLE);
        }
        
        if((Boolean)rows.get(position).get("isFriend") == true){
        	holder.friendIcon.setVisibility(View.VISIBLE);
        } else {
        	holder.friendIcon.setVisibility(View.INVISIBLE);
        }
        
        // Read from SessionManager.isIgnored by the row's id rather than from the map, so id must
        // be present.
        if(SessionManager.isIgnored((Integer)(rows.get(position).get("id")))){
        	holder.ignoredIcon.setVisibility(View.VISIBLE);
        } else {
        	holder.ignoredIcon.setVisibility(View.INVISIBLE);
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
        // e.g. bucket 5 shows gold then silver; a bucket outside 0 to 9 shows none.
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
        
        
        // hasGallery is optional: checking containsKey first means an absent key hides the icon
        // instead of failing on unboxing.
        if(rows.get(position).containsKey("hasGallery") && (Boolean)rows.get(position).get("hasGallery") == true){
        	holder.galleryIcon.setVisibility(View.VISIBLE);
        } else {
        	holder.galleryIcon.setVisibility(View.INVISIBLE);
        }
        
      //tag the delete button with its row position
        holder.deleteButton.setTag(position);
        // The tag is set on every bind because a recycled button would otherwise keep an earlier
        // row's position.
        holder.deleteButton.setOnClickListener(this);
        
        convertView.setOnClickListener(this);
        
        // A focusable Button inside a row would otherwise take focus and stop the list from
        // receiving item clicks.
        parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS); //give touch control back to listview
        
        return convertView;
	}
	
	/**
	 * Caches a row's child views so getView can rebind a recycled view without looking them up
	 * again; one instance lives in each row view's tag.
	 */
	class ModeratorRowHolder {
		Button deleteButton;
		ImageView friendIcon;
		ImageView galleryIcon;
		ImageView ignoredIcon;
		ImageView onlineIcon;
		ImageView avatarImage;		
		ImageView reward1Icon;
		ImageView reward2Icon;
		ImageView reward3Icon;
		
		TextView detailText;
		TextView nameText;
		TextView reputationText;
    }


	public void onClick(View v) {
	}
}
