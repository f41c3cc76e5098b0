/*
 * Binds a list of player maps to game list rows showing name, score, a permission-based name
 * style, up to three reputation stars and a gallery marker. Rows are recycled through a view
 * holder kept in the view's tag. Each map needs "name" and "score" as Strings, "id" and
 * "reputation" as Integers, and "hasGallery" as a Boolean.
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

class PlayerListAdapter extends BaseAdapter {

    /**
     * Caches a row's child views so recycled rows skip the findViewById lookups.
     */
    class PlayerViewHolder {
        TextView nameText;
        TextView scoreText;
        ImageView reward1;
        ImageView reward2;
        ImageView reward3;
        ImageView galleryIcon;
    }

    /**
     * The list is held by reference; getCount and getView read the caller's list directly.
     */
    private ArrayList<HashMap<String, Object>> items;
    private LayoutInflater inflater;

    public PlayerListAdapter(ArrayList<HashMap<String, Object>> d, Context context) {
        items = d;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PlayerViewHolder viewHolder;
        if (convertView == null) {
            // The row is inflated without a parent, so the list does not resolve its root layout
            // parameters.
            convertView = inflater.inflate(R.layout.playerlistrowgame, null);
            // configure view holder
            viewHolder = new PlayerViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.text1);
            viewHolder.scoreText = (TextView) convertView.findViewById(R.id.text2);
            viewHolder.reward1 = (ImageView) convertView.findViewById(R.id.reward1);
            viewHolder.reward2 = (ImageView) convertView.findViewById(R.id.reward2);
            viewHolder.reward3 = (ImageView) convertView.findViewById(R.id.reward3);

            viewHolder.galleryIcon = (ImageView) convertView.findViewById(R.id.gallery);

            convertView.setTag(viewHolder);
        } else
            viewHolder = (PlayerViewHolder) convertView.getTag();


        // Any bad or missing field stops filling in the row, but the row view is still returned.
        try {

            viewHolder.nameText.setText((String) items.get(position).get("name"));
            viewHolder.scoreText.setText((String) items.get(position).get("score"));

            // The permission level comes from SessionManager by the player's id, not from the map.
            // Levels 0 to 3 select the user, moderator, admin or super-moderator style; any other
            // value keeps the style the recycled row already had.
            switch (SessionManager.getPermissions((int) items.get(position).get("id"))) {
                case 1:
                    viewHolder.nameText.setTextAppearance(convertView.getContext(), R.style.playerNameModerator);
                    break;
                case 2:
                    viewHolder.nameText.setTextAppearance(convertView.getContext(), R.style.playerNameAdmin);
                    break;
                case 3:
                    viewHolder.nameText.setTextAppearance(convertView.getContext(), R.style.playerNameSuperModerator);
                    break;
                case 0:
                    viewHolder.nameText.setTextAppearance(convertView.getContext(), R.style.playerNameUser);
                    break;
            }

            // The typeface is applied after the style so getPurisaFont's typeface ends up on both
            // texts, whatever the style set.
            viewHolder.nameText.setTypeface(SessionManager.getPurisaFont());
            viewHolder.scoreText.setTypeface(SessionManager.getPurisaFont());


            // Stars are hidden first, so a recycled row drops stars left over from another player.
            viewHolder.reward1.setVisibility(View.GONE);
            viewHolder.reward2.setVisibility(View.GONE);
            viewHolder.reward3.setVisibility(View.GONE);


            // Reputation stars
            int levelBucket = SessionManager.getLevelBucket((int) items.get(position).get("reputation"));
            // Buckets 1–3 show one bronze, silver or gold star. Buckets 4–6 add a bronze, silver
            // or gold second star after a gold one. Buckets 7–9 add a third star after two gold
            // ones; for example, bucket 7 shows gold, gold, bronze. Other buckets show none.
            switch (levelBucket) {
                case 1:
                    viewHolder.reward1.setVisibility(View.VISIBLE);
                    viewHolder.reward1.setImageResource(R.drawable.award_star_bronze_3);
                    break;

                case 2:
                    viewHolder.reward1.setVisibility(View.VISIBLE);
                    viewHolder.reward1.setImageResource(R.drawable.award_star_silver_3);
                    break;

                case 3:
                    viewHolder.reward1.setVisibility(View.VISIBLE);
                    viewHolder.reward1.setImageResource(R.drawable.award_star_gold_3);
                    break;

                case 4:
                    viewHolder.reward1.setVisibility(View.VISIBLE);
                    viewHolder.reward2.setVisibility(View.VISIBLE);
                    viewHolder.reward1.setImageResource(R.drawable.award_star_gold_3);
                    viewHolder.reward2.setImageResource(R.drawable.award_star_bronze_3);
                    break;

                case 5:
                    viewHolder.reward1.setVisibility(View.VISIBLE);
                    viewHolder.reward2.setVisibility(View.VISIBLE);
                    viewHolder.reward1.setImageResource(R.drawable.award_star_gold_3);
                    viewHolder.reward2.setImageResource(R.drawable.award_star_silver_3);
                    break;

                case 6:
                    viewHolder.reward1.setVisibility(View.VISIBLE);
                    viewHolder.reward2.setVisibility(View.VISIBLE);
                    viewHolder.reward1.setImageResource(R.drawable.award_star_gold_3);
                    viewHolder.reward2.setImageResource(R.drawable.award_star_gold_3);
                    break;

                case 7:
                    viewHolder.reward1.setVisibility(View.VISIBLE);
                    viewHolder.reward2.setVisibility(View.VISIBLE);
                    viewHolder.reward3.setVisibility(View.VISIBLE);
                    viewHolder.reward1.setImageResource(R.drawable.award_star_gold_3);
                    viewHolder.reward2.setImageResource(R.drawable.award_star_gold_3);
                    viewHolder.reward3.setImageResource(R.drawable.award_star_bronze_3);
                    break;

                case 8:
                    viewHolder.reward1.setVisibility(View.VISIBLE);
                    viewHolder.reward2.setVisibility(View.VISIBLE);
                    viewHolder.reward3.setVisibility(View.VISIBLE);
                    viewHolder.reward1.setImageResource(R.drawable.award_star_gold_3);
                    viewHolder.reward2.setImageResource(R.drawable.award_star_gold_3);
                    viewHolder.reward3.setImageResource(R.drawable.award_star_silver_3);
                    break;

                case 9:
                    viewHolder.reward1.setVisibility(View.VISIBLE);
                    viewHolder.reward2.setVisibility(View.VISIBLE);
                    viewHolder.reward3.setVisibility(View.VISIBLE);
                    viewHolder.reward1.setImageResource(R.drawable.award_star_gold_3);
                    viewHolder.reward2.setImageResource(R.drawable.award_star_gold_3);
                    viewHolder.reward3.setImageResource(R.drawable.award_star_gold_3);
                    break;
            }

            // hasGallery must be present here, because unboxing a missing value throws and sends
            // control to the catch. GONE also removes the icon's space from the row.
            if ((boolean) items.get(position).get("hasGallery"))
                viewHolder.galleryIcon.setVisibility(View.VISIBLE);
            else
                viewHolder.galleryIcon.setVisibility(View.GONE);

        } catch (Exception e) {
            // On failure the row keeps whatever was set before the bad field; parts not reached
            // yet keep the recycled row's values.
            return convertView;
        }

        return convertView;
    }
}
