/*
 * Feeds a player list view from small maps that each hold a player's "id" and room "permissions".
 * For each row, getView uses the id to fetch the full record from SessionManager.getPlayers(). It
 * then fills in the name, location line, name style, avatar thumbnail, reputation stars, and the
 * ignored, friend and gallery icons. Rows are recycled: the first inflation caches the child views
 * in a holder kept as the view's tag, and later binds reuse it. Because of that, icon visibility
 * is set on every bind rather than relying on layout defaults.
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

/**
 * The adapter used to draw each row in the player list.
 */
class PlayerListAdapter2 extends BaseAdapter {

    /**
     * Built once from the constructor's context and reused for every row inflation.
     */
    private LayoutInflater                        inflater;
    /**
     * Held by reference, so getCount and getItem always read the caller's current list.
     */
    private ArrayList<HashMap<String, Integer>>   players;
    /**
     * Set only from SessionManager.isTablet() in the constructor; getView never reads it.
     */
    private boolean                               featureEnabled = false;

    public PlayerListAdapter2(ArrayList<HashMap<String, Integer>> List, Context context) {
        players = List;
        inflater = LayoutInflater.from(context);
        if (SessionManager.isTablet()) {
            featureEnabled = true;
        }
    }

    @Override
    public int getCount() {
        return players.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the small entry map with id and permissions, not the full record that getView
        // looks up.
        return players.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and are not tied to a player.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlayerRowHolder holder;

        // If a view is not provided, inflate one and set some things up.
        if (convertView == null) {
            // Inflated with no parent. The view lookups below run only here, once per newly
            // created row.
            convertView = inflater.inflate(R.layout.playerlistrow, null);
            holder = new PlayerRowHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.text1);
            holder.locationText = (TextView) convertView.findViewById(R.id.text2);
            holder.avatarIcon = (ImageView) convertView.findViewById(R.id.icon);
            holder.ignoredIcon = (ImageView) convertView.findViewById(R.id.icon_ignored);
            holder.friendIcon = (ImageView) convertView.findViewById(R.id.icon_friend);
            holder.galleryIcon = (ImageView) convertView.findViewById(R.id.icon_gallery);
            holder.reward1Icon = (ImageView) convertView.findViewById(R.id.reward1);
            holder.reward2Icon = (ImageView) convertView.findViewById(R.id.reward2);
            holder.reward3Icon = (ImageView) convertView.findViewById(R.id.reward3);
            // Storing the holder as the tag lets recycled rows skip the findViewById pass.
            convertView.setTag(holder);
        } else {
            // A recycled view must come from this adapter, or the cast to PlayerRowHolder fails.
            holder = (PlayerRowHolder) convertView.getTag();
        }

        // Any missing or malformed player data leaves the row as far as it was filled in.
        try {
            // The entry's "id" picks the full player record from SessionManager.getPlayers(). If no
            // record matches, the cast or the first get throws and the catch below leaves the row
            // as it stands.
            HashMap<String, Object> player = (HashMap<String, Object>) SessionManager.getPlayers().get(players.get(position).get("id"));

            // Set up the player's name.
            holder.nameText.setText((String) player.get("playerName"));

            // Set up the location or current action that the player is doing.
            if (((String) player.get("locationGame")).length() > 0) {
                // A non-empty game location takes priority over the chat location and is shown in
                // green.
                holder.locationText.setText((String) player.get("locationGame"));
                holder.locationText.setTextColor(Color.rgb(0, 150, 0));
            } else {
                // Reached only when locationGame is empty. A null locationGame throws before this
                // point, and the catch keeps the name already set.
                String location = (String) player.get("locationChat");
                // Long chat names are cut to seven characters plus an ellipsis. For example, the
                // 12-character "Drawing room" becomes "Drawing...", which is 10 characters. A name
                // of exactly 10 characters stays whole.
                if (location.length() > 10) {
                    location = location.substring(0, 7) + "...";
                }
                holder.locationText.setText(location);
                holder.locationText.setTextColor(Color.BLUE);
            }

            // Set up a color and font based on the player's permissions level.
            switch (SessionManager.getPermissions((Integer) player.get("playerId"))) {
                // A site permission of 0 defers to the entry's room permissions: 10 and 11 pick
                // the two room moderator styles in bold, and anything else picks the plain user
                // style. The Integer is unboxed for the comparison, so a missing permissions key
                // throws into the catch.
                case 0:
                    if (players.get(position).get("permissions") == 10) {
                        holder.nameText.setTextAppearance(convertView.getContext(), R.style.playerNameRoomModerator);
                        // The font is set after the appearance so the style's typeface cannot
                        // replace it.
                        holder.nameText.setTypeface(SessionManager.getPurisaBoldFont());
                    } else if (players.get(position).get("permissions") == 11) {
                        holder.nameText.setTextAppearance(convertView.getContext(), R.style.playerNameRoomLocalModerator);
                        holder.nameText.setTypeface(SessionManager.getPurisaBoldFont());
                    } else {
                        holder.nameText.setTextAppearance(convertView.getContext(), R.style.playerNameUser);
                        holder.nameText.setTypeface(SessionManager.getPurisaFont());
                    }
                    break;
                // Site permissions 1 to 3 ignore room permissions. A value outside 0 to 3 matches
                // no case and keeps whatever appearance the recycled view already had.
                case 1:
                    holder.nameText.setTextAppearance(convertView.getContext(), R.style.playerNameModerator);
                    holder.nameText.setTypeface(SessionManager.getPurisaBoldFont());
                    break;
                case 2:
                    holder.nameText.setTextAppearance(convertView.getContext(), R.style.playerNameAdmin);
                    holder.nameText.setTypeface(SessionManager.getPurisaBoldFont());
                    break;
                case 3:
                    holder.nameText.setTextAppearance(convertView.getContext(), R.style.playerNameSuperModerator);
                    holder.nameText.setTypeface(SessionManager.getPurisaBoldFont());
                    break;
            }
            // The location line gets the regular font on every bind, whatever the permissions.
            holder.locationText.setTypeface(SessionManager.getPurisaFont());

            // Load this player's avatar icon from its URL.
            final String baseUrl = "http://" + SessionManager.primaryHost + "/";
            // Revision 0 loads the shared dummy thumbnail. Any other revision builds
            // name=<playerName>&rev=<revision>&thumb, so revision 3 gives rev=3. A missing
            // avatarRevision throws on unboxing.
            if ((Integer) player.get("avatarRevision") == 0) {
                UrlImageViewHelper.setUrlDrawable(holder.avatarIcon, baseUrl + "avatar.php?name=dummy&rev=0&thumb",
                        R.drawable.avatar_thumb);
            } else {
                UrlImageViewHelper.setUrlDrawable(holder.avatarIcon,
                        baseUrl + "avatar.php?name=" + (String) player.get("playerName") + "&rev="
                                + (Integer) player.get("avatarRevision") + "&thumb",
                        R.drawable.avatar_thumb);
            }

            // Set up the stars that this player has earned.
            holder.reward1Icon.setVisibility(View.GONE);
            // All three stars are hidden first so a recycled row shows none from its previous
            // player. GONE also releases their space.
            holder.reward2Icon.setVisibility(View.GONE);
            holder.reward3Icon.setVisibility(View.GONE);
            // The bucket returned for the player's reputation picks the stars. Only buckets 1 to 9
            // show any, so any other value, such as 0, leaves all three hidden.
            switch (SessionManager.getLevelBucket((Integer) player.get("playerReputation"))) {
                // Buckets 1 to 3 each show a single star: bronze, then silver, then gold.
                case 1:
                    holder.reward1Icon.setVisibility(View.VISIBLE);
                    holder.reward1Icon.setImageResource(R.drawable.award_star_bronze_3);
                    break;
                case 2:
                    holder.reward1Icon.setVisibility(View.VISIBLE);
                    holder.reward1Icon.setImageResource(R.drawable.award_star_silver_3);
                    break;
                case 3:
                    holder.reward1Icon.setVisibility(View.VISIBLE);
                    holder.reward1Icon.setImageResource(R.drawable.award_star_gold_3);
                    break;
                // Buckets 4 to 6 show a gold star plus a second one; for example, bucket 5 gives
                // gold then silver.
                case 4:
                    holder.reward1Icon.setVisibility(View.VISIBLE);
                    holder.reward2Icon.setVisibility(View.VISIBLE);
                    holder.reward1Icon.setImageResource(R.drawable.award_star_gold_3);
                    holder.reward2Icon.setImageResource(R.drawable.award_star_bronze_3);
                    break;
                case 5:
                    holder.reward1Icon.setVisibility(View.VISIBLE);
                    holder.reward2Icon.setVisibility(View.VISIBLE);
                    holder.reward1Icon.setImageResource(R.drawable.award_star_gold_3);
                    holder.reward2Icon.setImageResource(R.drawable.award_star_silver_3);
                    break;
                case 6:
                    holder.reward1Icon.setVisibility(View.VISIBLE);
                    holder.reward2Icon.setVisibility(View.VISIBLE);
                    holder.reward1Icon.setImageResource(R.drawable.award_star_gold_3);
                    holder.reward2Icon.setImageResource(R.drawable.award_star_gold_3);
                    break;
                // Buckets 7 to 9 show two gold stars and a third that rises from bronze to gold.
                case 7:
                    holder.reward1Icon.setVisibility(View.VISIBLE);
                    holder.reward2Icon.setVisibility(View.VISIBLE);
                    holder.reward3Icon.setVisibility(View.VISIBLE);
                    holder.reward1Icon.setImageResource(R.drawable.award_star_gold_3);
                    holder.reward2Icon.setImageResource(R.drawable.award_star_gold_3);
                    holder.reward3Icon.setImageResource(R.drawable.award_star_bronze_3);
                    break;
                case 8:
                    holder.reward1Icon.setVisibility(View.VISIBLE);
                    holder.reward2Icon.setVisibility(View.VISIBLE);
                    holder.reward3Icon.setVisibility(View.VISIBLE);
                    holder.reward1Icon.setImageResource(R.drawable.award_star_gold_3);
                    holder.reward2Icon.setImageResource(R.drawable.award_star_gold_3);
                    holder.reward3Icon.setImageResource(R.drawable.award_star_silver_3);
                    break;
                case 9:
                    holder.reward1Icon.setVisibility(View.VISIBLE);
                    holder.reward2Icon.setVisibility(View.VISIBLE);
                    holder.reward3Icon.setVisibility(View.VISIBLE);
                    holder.reward1Icon.setImageResource(R.drawable.award_star_gold_3);
                    holder.reward2Icon.setImageResource(R.drawable.award_star_gold_3);
                    holder.reward3Icon.setImageResource(R.drawable.award_star_gold_3);
                    break;
            }

            // If this player is on the ignore list, display the ignored icon.
            if (SessionManager.isIgnored((Integer) player.get("playerId"))) {
                // INVISIBLE rather than GONE keeps the icon's space, so the row layout stays put
                // when the state toggles.
                holder.ignoredIcon.setVisibility(View.VISIBLE);
            } else {
                holder.ignoredIcon.setVisibility(View.INVISIBLE);
            }

            // If this player is on the friends list, display the friend icon.
            if (SessionManager.isWatched((Integer) player.get("playerId"))) {
                holder.friendIcon.setVisibility(View.VISIBLE);
            } else {
                holder.friendIcon.setVisibility(View.INVISIBLE);
            }

            // if this player has art gallery access
            if (player.containsKey("hasGallery") && (Boolean) player.get("hasGallery")) {
                // The containsKey check runs before the cast, so a record lacking hasGallery hides
                // the icon instead of throwing on unboxing.
                holder.galleryIcon.setVisibility(View.VISIBLE);
            } else {
                holder.galleryIcon.setVisibility(View.INVISIBLE);

            }
        } catch (Exception e) {
        }

        return convertView;
    }

    /**
     * Holds a row's child views, found once at inflation and reused through the view's tag.
     */
    class PlayerRowHolder {
        TextView  nameText;
        TextView  locationText;
        ImageView avatarIcon;
        ImageView ignoredIcon;
        ImageView friendIcon;
        ImageView galleryIcon;
        ImageView reward1Icon;
        ImageView reward2Icon;
        ImageView reward3Icon;
    }
}
