/*
 * Binds activity stream entries, HashMaps keyed by strings, to streamlistrow views. getView reuses
 * rows through a StreamHolder tag. It then fills in the HTML text in English or German and a
 * relative age computed from the entry's timestamp. It also sets an icon for an achievement, a top
 * sketch or a player avatar, star icons for player entries, and a gallery marker. The kind of an
 * entry is decided only by which keys it contains.
 */
package com.obdelio.sketchit;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdelio.engine.helper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

class StreamListAdapter extends BaseAdapter {

    /**
     * Caches one row's child views so recycled rows skip findViewById.
     */
    private class StreamHolder {
        TextView titleText;
        TextView timeText;
        ImageView avatarIcon;
        ImageView reward1Icon;
        ImageView reward2Icon;
        ImageView reward3Icon;
        ImageView galleryIcon;
    }

    private LayoutInflater inflater;
    /**
     * Not copied from the caller; each entry's keys decide how its row is drawn in getView.
     */
    private ArrayList<HashMap<String, Object>> lst;

    public StreamListAdapter(ArrayList<HashMap<String, Object>> lst, Context context) {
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
        StreamHolder holder;

        // A null convertView means a new row is inflated and its children cached in the tag;
        // otherwise that tag is read back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.streamlistrow, null);
            holder = new StreamHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.text1);
            holder.timeText = (TextView) convertView.findViewById(R.id.text2);
            holder.avatarIcon = (ImageView) convertView.findViewById(R.id.icon);
            holder.reward1Icon = (ImageView) convertView.findViewById(R.id.reward1);
            holder.reward2Icon = (ImageView) convertView.findViewById(R.id.reward2);
            holder.reward3Icon = (ImageView) convertView.findViewById(R.id.reward3);
            holder.galleryIcon = (ImageView) convertView.findViewById(R.id.gallery);
            convertView.setTag(holder);
        } else {
            holder = (StreamHolder) convertView.getTag();
        }

        // isEnglish picks text_en, otherwise text_de, each parsed as HTML and needing a non-null
        // String; withAlpha(255) keeps the existing text colors but makes them fully opaque.
        if (SessionManager.isEnglish()) {
            holder.titleText.setText(Html.fromHtml((String) lst.get(position).get("text_en")), TextView.BufferType.SPANNABLE);
            holder.titleText.setTextColor(holder.titleText.getTextColors().withAlpha(255));
        } else {
            holder.titleText.setText(Html.fromHtml((String) lst.get(position).get("text_de")), TextView.BufferType.SPANNABLE);
            holder.titleText.setTextColor(holder.titleText.getTextColors().withAlpha(255));
        }


        holder.titleText.setTypeface(SessionManager.getPurisaFont());

        // timestamp must be a Long in epoch milliseconds, like System.currentTimeMillis. The int
        // cast truncates: 3,725,000 ms elapsed gives 62 minutes, which splits into hours 1 and
        // minutes 2, shown as "1 hour 2 minutes ago...".
        int minutes = (int) ((double) (System.currentTimeMillis() - (Long) lst.get(position).get("timestamp")) / (60 * 1000));
        int hours = minutes / 60;
        minutes = minutes % 60;

        // The checks run in order. Under an hour shows minutes, singular only for exactly 1, so 0
        // gives "0 minutes ago...". One hour and up to 23 hours show hours and minutes. 24 to 47
        // hours show one day. From 48 hours, whole days come from integer division, e.g. 50 hours
        // gives 2 days.
        if (SessionManager.isEnglish()) {
            if (hours == 0 && minutes != 1) {
                holder.timeText.setText(minutes + " minutes ago...");
            } else if (hours == 0 && minutes == 1) {
                holder.timeText.setText(minutes + " minute ago...");
            } else if (hours == 1) {
                holder.timeText.setText(hours + " hour " + minutes + " minutes ago...");
            } else if (hours < 24) {
                holder.timeText.setText(hours + " hours " + minutes + " minutes ago...");
            } else if (hours < 48) {
                holder.timeText.setText("One day ago...");
            } else {
                holder.timeText.setText((int) Math.floor(hours / 24) + " days ago...");
            }
        } else {
            // Same thresholds and order as the English branch, with German wording.
            if (hours == 0 && minutes != 1) {
                holder.timeText.setText("Vor " + minutes + " Minuten...");
            } else if (hours == 0 && minutes == 1) {
                holder.timeText.setText("Vor " + minutes + " Minute...");
            } else if (hours == 1) {
                holder.timeText.setText("Vor " + hours + " Stunde und " + minutes + " Minuten...");
            } else if (hours < 24) {
                holder.timeText.setText("Vor " + hours + " Stunden und " + minutes + " Minuten...");
            } else if (hours < 48) {
                holder.timeText.setText("Vor einem Tag...");
            } else {
                holder.timeText.setText("Vor " + (int) Math.floor(hours / 24) + " Tagen...");
            }
        }

        holder.timeText.setTypeface(SessionManager.getPurisaFont());
        // Icon sources in priority order: achievement_url is a path appended to the host plus
        // &micro; then topsketch_id as a micro sketch thumbnail; then a player avatar when name is
        // non-empty. An empty name requests no image.
        if (lst.get(position).containsKey("achievement_url")) {
            // Logs the achievement image address under the tag BaseAdapterStream.
            Log.i("BaseAdapterStream", "http://" + SessionManager.primaryHost + lst.get(position).get("achievement_url"));
            UrlImageViewHelper.setUrlDrawable(holder.avatarIcon, "http://" + SessionManager.primaryHost + lst.get(position).get("achievement_url") + "&micro", R.drawable.achievement_dummy_micro);
        } else if (lst.get(position).containsKey("topsketch_id")) {
            UrlImageViewHelper.setUrlDrawable(holder.avatarIcon, "http://" + SessionManager.primaryHost + "/sketch.php?id=" + lst.get(position).get("topsketch_id") + "&micro", R.drawable.sketch_thumb_frame_micro);
        } else if ((((String) lst.get(position).get("name")).length() >= 1)) {
            // A revision of exactly "0" loads the placeholder avatar; otherwise name and revision
            // form the thumbnail request.
            if (((String) lst.get(position).get("revision")).matches("0")) {
                UrlImageViewHelper.setUrlDrawable(holder.avatarIcon, "http://" + SessionManager.primaryHost + "/avatar.php?name=dummy&rev=0&thumb", R.drawable.avatar_thumb);
            } else {
                UrlImageViewHelper.setUrlDrawable(holder.avatarIcon, "http://" + SessionManager.primaryHost + "/avatar.php?name=" + (String) lst.get(position).get("name") + "&rev=" + (String) lst.get(position).get("revision") + "&thumb", R.drawable.avatar_thumb);
            }
        }


        // Stars are hidden first, so recycled rows and entries without stars show none.
        holder.reward1Icon.setVisibility(View.GONE);
        holder.reward2Icon.setVisibility(View.GONE);
        holder.reward3Icon.setVisibility(View.GONE);

        // Only player entries, having neither topsketch_id nor achievement_url, read reputation,
        // which must then be an Integer. Buckets map to stars as in RankListAdapter2, e.g. bucket
        // 7 shows gold, gold, bronze.
        if (!lst.get(position).containsKey("topsketch_id") && !lst.get(position).containsKey("achievement_url")) {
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
        }

        // Shown only when hasGallery is present and true and the entry has no achievement_url; a
        // present null hasGallery throws on unboxing.
        if (lst.get(position).containsKey("hasGallery") && (Boolean) lst.get(position).get("hasGallery") && !lst.get(position).containsKey("achievement_url")) {
            holder.galleryIcon.setVisibility(View.VISIBLE);
        } else {
            holder.galleryIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

}
