/*
 * Binds a list of player rows, each a HashMap keyed by strings, to ranklistrow views. getView
 * reuses recycled rows through a RankHolder stored as the view's tag. It then sets the name, with
 * an optional achievement percentage, the reputation, a permission-based name style, and online,
 * friend, ignored and gallery markers. It also loads an avatar thumbnail through
 * UrlImageViewHelper and shows up to three star icons from SessionManager.getLevelBucket. The list
 * is held by reference, so later getCount and getView calls see the caller's changes.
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

class RankListAdapter2 extends BaseAdapter {

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    private class RankHolder {
        TextView nameText;
        TextView reputationText;
        TextView extraText;
        ImageView avatarIcon;
        ImageView ignoredIcon;
        ImageView completedIcon;
        ImageView friendIcon;
        ImageView galleryIcon;
        ImageView reward1Icon;
        ImageView reward2Icon;
        ImageView reward3Icon;
    }

    private LayoutInflater inflater;
    /**
     * Not copied from the caller; every entry must supply the keys that getView unboxes or casts.
     */
    private ArrayList<HashMap<String, Object>> lst;

    public RankListAdapter2(ArrayList<HashMap<String, Object>> lst, Context context) {
        this.lst = lst;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return lst.size();
    }

    @Override
    public Object getItem(int position) {
        return lst.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankHolder holder;

        // A null convertView means no recycled row is available, so a new row is inflated and its
        // children are cached in the tag; otherwise that tag is read back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ranklistrow, null);
            holder = new RankHolder();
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
            convertView.setTag(holder);
        } else {
            holder = (RankHolder) convertView.getTag();
        }

        // achievement_progress must be a non-null Float. A positive value is rounded to one
        // decimal: 42.37 times 10 is 423.7, Math.round gives 424, and dividing by 10.0f gives
        // 42.4, shown as "42.4% name".
        if ((Float) lst.get(position).get("achievement_progress") > 0.0f) {
            holder.nameText.setText(Math.round((Float) lst.get(position).get("achievement_progress") * 10.0f) / 10.0f + "% " + (String) lst.get(position).get("name"));
        } else {
            holder.nameText.setText((String) lst.get(position).get("name"));
        }

        // reputation must be an Integer; it is appended to the localized reputation label after a
        // space.
        holder.reputationText.setText(holder.reputationText.getContext().getString(R.string.reputation) + " " + ((Integer) lst.get(position).get("reputation")));

        // Permissions 0 to 3 pick the user, moderator, admin or super moderator style; any other
        // value leaves the current text appearance as it is.
        switch ((Integer) lst.get(position).get("permissions")) {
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
            default:
                break;
        }

        // The font is set after setTextAppearance, which can replace the typeface, so every text
        // view ends up in the Purisa font.
        holder.nameText.setTypeface(SessionManager.getPurisaFont());
        holder.reputationText.setTypeface(SessionManager.getPurisaFont());
        holder.extraText.setTypeface(SessionManager.getPurisaFont());

        // Each marker is set in both branches so a recycled row does not keep the previous entry's
        // state; isOnline drives the completed icon.
        if ((Boolean) lst.get(position).get("isOnline")) {
            holder.completedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.completedIcon.setVisibility(View.INVISIBLE);
        }

        if ((Boolean) lst.get(position).get("isFriend")) {
            holder.friendIcon.setVisibility(View.VISIBLE);
        } else {
            holder.friendIcon.setVisibility(View.INVISIBLE);
        }

        // id must be an Integer; the ignored marker follows SessionManager.isIgnored rather than a
        // row key.
        if (SessionManager.isIgnored((Integer) lst.get(position).get("id"))) {
            holder.ignoredIcon.setVisibility(View.VISIBLE);
        } else {
            holder.ignoredIcon.setVisibility(View.INVISIBLE);
        }

        // matches("0") is true only for exactly "0", which loads the placeholder avatar. Any other
        // revision builds a thumbnail request from name and revision. In both cases avatar_thumb
        // is the default drawable.
        if (((String) lst.get(position).get("revision")).matches("0")) {
            UrlImageViewHelper.setUrlDrawable(holder.avatarIcon, "http://" + SessionManager.primaryHost + "/avatar.php?name=dummy&rev=0&thumb", R.drawable.avatar_thumb);
        } else {
            UrlImageViewHelper.setUrlDrawable(holder.avatarIcon, "http://" + SessionManager.primaryHost + "/avatar.php?name=" + (String) lst.get(position).get("name") + "&rev=" + (String) lst.get(position).get("revision") + "&thumb", R.drawable.avatar_thumb);
        }

        // All stars are hidden first, so recycled rows drop old stars and buckets outside 1 to 9
        // show none.
        holder.reward1Icon.setVisibility(View.GONE);
        holder.reward2Icon.setVisibility(View.GONE);
        holder.reward3Icon.setVisibility(View.GONE);

        // Slots fill left to right. Buckets 1 to 3 give one bronze, silver or gold star. Buckets 4
        // to 6 add a second bronze, silver or gold star after a gold one. Buckets 7 to 9 add a
        // third after two gold stars. For example, bucket 5 shows gold then silver.
        switch (SessionManager.getLevelBucket((Integer) lst.get(position).get("reputation"))) {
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
            default:
                break;
        }


        // hasGallery is optional: containsKey keeps a missing key from being unboxed and hides the
        // icon, but a present null value still throws.
        if (lst.get(position).containsKey("hasGallery") && (Boolean) lst.get(position).get("hasGallery")) {
            holder.galleryIcon.setVisibility(View.VISIBLE);
        } else {
            holder.galleryIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

}
