/*
 * Turns a list of ranking entries into rows. Each entry is a map that already carries everything
 * shown: rank, name, reputation, permissions, online and friend flags, id, avatar revision and an
 * optional gallery flag. getView recycles rows through a holder kept as the view's tag. It writes
 * the rank-prefixed name and the reputation line, styles the name by permissions, sets the online,
 * friend, ignored and gallery icons, loads the avatar thumbnail and shows up to three stars. Only
 * the ignored state is looked up in SessionManager, by the entry's id.
 */
package com.obdelio.sketchit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdelio.engine.helper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

/** The adapter used to draw each row in the rank list. */
class RankListAdapter extends BaseAdapter {

    /**
     * Held by reference. Each entry must carry rank, reputation, permissions, isOnline, isFriend,
     * id and revision, because getView casts and unboxes them with no catch, so a missing one
     * throws out of getView.
     */
    private ArrayList<HashMap<String, Object>> ranks;
    private LayoutInflater                     inflater;

    public RankListAdapter(ArrayList<HashMap<String, Object>> List, Context context) {
        ranks = List;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return ranks.size();
    }

    @Override
    public Object getItem(int position) {
        return ranks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the player.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankRowHolder holder;

        // If a view is not provided, inflate one and set some things up.
        if (convertView == null) {
            // Inflated with no parent. The lookups below run once per new row.
            convertView = inflater.inflate(R.layout.ranklistrow, null);
            holder = new RankRowHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.text1);
            holder.reputationText = (TextView) convertView.findViewById(R.id.text2);
            holder.extraText = (TextView) convertView.findViewById(R.id.text3);
            holder.avatarIcon = (ImageView) convertView.findViewById(R.id.icon);
            holder.completedIcon = (ImageView) convertView.findViewById(R.id.icon_completed);
            holder.ignoredIcon = (ImageView) convertView.findViewById(R.id.icon_ignored);
            holder.friendIcon = (ImageView) convertView.findViewById(R.id.icon_friend);
            holder.galleryIcon = (ImageView) convertView.findViewById(R.id.icon_gallery);
            holder.reward1Icon = (ImageView) convertView.findViewById(R.id.reward1);
            holder.reward2Icon = (ImageView) convertView.findViewById(R.id.reward2);
            holder.reward3Icon = (ImageView) convertView.findViewById(R.id.reward3);
            // Keeping the holder as the tag lets recycled rows skip the findViewById pass.
            convertView.setTag(holder);
        } else {
            // A recycled view must come from this adapter, or the cast to RankRowHolder fails.
            holder = (RankRowHolder) convertView.getTag();
        }

        // Set up the player's name.
        if ((Integer) ranks.get(position).get("rank") > 0) {
            // A positive rank is used as a prefix, so rank 3 gives "3. <name>". A rank of 0 or
            // less shows the name alone.
            holder.nameText.setText((Integer) ranks.get(position).get("rank") + ". "
                    + (String) ranks.get(position).get("name"));
        } else {
            holder.nameText.setText((String) ranks.get(position).get("name"));
        }
        // The reputation line joins the localized label and the number with a single space, for
        // example the label followed by " 120".
        holder.reputationText.setText(holder.reputationText.getContext().getString(R.string.reputation)
                + " " + (Integer) ranks.get(position).get("reputation"));

        // Set up a color based on the player's permissions level.
        switch ((Integer) ranks.get(position).get("permissions")) {

            // Only permissions 0 to 3 set a style. Any other value keeps the appearance the
            // recycled view already had.
            case 0:
                holder.nameText.setTextAppearance(convertView.getContext(), R.style.playerNameUser);
                break;
            case 1:
                holder.nameText
                        .setTextAppearance(convertView.getContext(), R.style.playerNameModerator);
                break;
            case 2:
                holder.nameText.setTextAppearance(convertView.getContext(), R.style.playerNameAdmin);
                break;
            case 3:
                holder.nameText.setTextAppearance(convertView.getContext(),
                        R.style.playerNameSuperModerator);
                break;
        }
        // Fonts are applied after the appearance so the style's typeface cannot replace them.
        // extraText only receives the font, since getView sets no text on it.
        holder.nameText.setTypeface(SessionManager.getPurisaFont());
        holder.reputationText.setTypeface(SessionManager.getPurisaFont());
        holder.extraText.setTypeface(SessionManager.getPurisaFont());

        // If this player is online, display the online icon.
        if ((Boolean) ranks.get(position).get("isOnline")) {
            // Online and friend state come straight from the entry's flags, while the ignored
            // state is looked up by id in SessionManager.
            holder.completedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.completedIcon.setVisibility(View.INVISIBLE);
        }

        // If this player is on the friends list, display the friend icon.
        if ((Boolean) ranks.get(position).get("isFriend")) {
            holder.friendIcon.setVisibility(View.VISIBLE);
        } else {
            holder.friendIcon.setVisibility(View.INVISIBLE);
        }

        // If this player is on the ignore list, display the ignored icon.
        if (SessionManager.isIgnored((Integer) ranks.get(position).get("id"))) {
            holder.ignoredIcon.setVisibility(View.VISIBLE);
        } else {
            holder.ignoredIcon.setVisibility(View.INVISIBLE);
        }

        // Load this player's avatar icon from its URL.
        final String baseUrl = "http://" + SessionManager.primaryHost + "/";
        // matches("0") requires the whole revision string to be "0" before the dummy thumbnail is
        // used. A revision such as "4" builds name=<name>&rev=4&thumb. Here the revision is a
        // String, while the player list uses an Integer.
        if (((String) ranks.get(position).get("revision")).matches("0")) {
            UrlImageViewHelper.setUrlDrawable(holder.avatarIcon, baseUrl
                    + "avatar.php?name=dummy&rev=0&thumb", R.drawable.avatar_thumb);
        } else {
            UrlImageViewHelper.setUrlDrawable(holder.avatarIcon, baseUrl + "avatar.php?name="
                    + (String) ranks.get(position).get("name") + "&rev="
                    + (String) ranks.get(position).get("revision") + "&thumb",
                    R.drawable.avatar_thumb);
        }

        // Set up the stars that this player has earned.
        holder.reward1Icon.setVisibility(View.GONE);
        // The stars are hidden first so none carry over from the row's previous entry.
        holder.reward2Icon.setVisibility(View.GONE);
        holder.reward3Icon.setVisibility(View.GONE);
        // The stars follow the bucket for the entry's reputation. Buckets outside 1 to 9 show
        // none.
        switch (SessionManager.getLevelBucket((Integer) ranks.get(position).get("reputation"))) {
            // Buckets 1 to 3 show one star, rising from bronze through silver to gold.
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
            // Buckets 4 to 6 show a gold star plus a second one, so bucket 6 shows two gold stars.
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
            // Buckets 7 to 9 show two gold stars and a third, so bucket 9 shows three gold stars.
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

        // if this player has art gallery access
        if (ranks.get(position).containsKey("hasGallery")
                && (Boolean) ranks.get(position).get("hasGallery")) {
            // Reached only when the key exists and its value is true; entries without the key hide
            // the icon.
            holder.galleryIcon.setVisibility(View.VISIBLE);
        } else {
            holder.galleryIcon.setVisibility(View.INVISIBLE);

        }

        return convertView;
    }

    /**
     * Caches a row's child views after the single findViewById pass at inflation.
     */
    class RankRowHolder {
        TextView  nameText;
        TextView  reputationText;
        TextView  extraText;
        ImageView avatarIcon;
        ImageView ignoredIcon;
        ImageView completedIcon;
        ImageView friendIcon;
        ImageView galleryIcon;
        ImageView reward1Icon;
        ImageView reward2Icon;
        ImageView reward3Icon;
    }
}
