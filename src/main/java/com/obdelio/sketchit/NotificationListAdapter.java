/*
 * Binds a list of notification maps to row views. Each row shows a title chosen by notification
 * type, an age text in English or German, an avatar thumbnail, a read/unread tint, up to three
 * reputation stars and a gallery marker. Rows are recycled through a view holder stored in the
 * view's tag, so most parts are set again on every call. Each map supplies "type", "name",
 * "timestamp", "revision", "isRead" and "reputation"; "hasGallery" is optional. The adapter
 * registers itself as the click listener for both the row and its delete button.
 */
package com.obdelio.sketchit;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.obdelio.engine.helper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

class NotificationListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    class NotificationViewHolder {
        TextView titleText;
        TextView timeText;
        ImageView icon;
        ImageView reward1;
        ImageView reward2;
        ImageView reward3;
        ImageView galleryIcon;

        Button deleteButton;
    }

    /**
     * The list is held by reference, so getCount and getView always read the caller's current
     * contents.
     */
    private ArrayList<HashMap<String, Object>> items;
    private LayoutInflater inflater;

    public NotificationListAdapter(ArrayList<HashMap<String, Object>> d, Context context) {
        items = d;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The size is read on every call; an empty list yields no rows.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when earlier items are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final NotificationViewHolder viewHolder;

        if (convertView == null) {

            // The row is inflated with no parent, so the layout parameters of its root are not
            // resolved against the list.
            convertView = inflater.inflate(R.layout.notificationlistrow, null);
            // configure view holder
            viewHolder = new NotificationViewHolder();
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.text1);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.text2);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);

            viewHolder.reward1 = (ImageView) convertView.findViewById(R.id.reward1);
            viewHolder.reward2 = (ImageView) convertView.findViewById(R.id.reward2);
            viewHolder.reward3 = (ImageView) convertView.findViewById(R.id.reward3);

            viewHolder.galleryIcon = (ImageView) convertView.findViewById(R.id.gallery);

            viewHolder.deleteButton = (Button) convertView.findViewById(R.id.buttonDeleteNotification);

            convertView.setTag(viewHolder);
        } else
            viewHolder = (NotificationViewHolder) convertView.getTag();

        // "type" must be an Integer. Types 0 and 1 show the name in bold followed by a localized
        // suffix; any other value shows the raw type number in an error line.
        int type = (Integer) items.get(position).get("type");
        switch (type) {
            case 0:
                viewHolder.titleText.setText(Html.fromHtml("<b>" + items.get(position).get("name") + "</b> " + viewHolder.titleText.getContext().getString(R.string.notification_type_chat)), TextView.BufferType.SPANNABLE);
                break;
            case 1:
                viewHolder.titleText.setText(Html.fromHtml("<b>" + items.get(position).get("name") + "</b> " + viewHolder.titleText.getContext().getString(R.string.notification_type_friend_request)), TextView.BufferType.SPANNABLE);
                break;
            default:
                viewHolder.titleText.setText("unknown notification error: #" + items.get(position).get("type"));
                break;
        }


        // Puts the title's colour state list back to full opacity before the rest of the row is
        // filled.
        viewHolder.titleText.setTextColor(viewHolder.titleText.getTextColors().withAlpha(0xFF));
        // This starting value is always replaced below by the read-state tint.
        int alpha = 0xFF;


        // Set time text too

        // difference to "now" in minutes
        int timeDiffInMinutes = (int) (((System.currentTimeMillis() - (Long) items.get(position).get("timestamp")) / 60000.0));
        // Elapsed whole minutes are split into hours and leftover minutes; for example, 135
        // minutes gives 2 hours and 15 minutes.
        int timeDiffHours = timeDiffInMinutes / 60;
        int timeDiffMinutes = timeDiffInMinutes % 60;
        // Both languages use the same thresholds. Under one hour shows minutes, using the singular
        // for exactly 1. From one hour up to 24 hours shows hours plus minutes. From 24 to 47
        // hours shows one day. From 48 hours on shows whole days by integer division; for example,
        // 75 hours gives 3 days.
        if (SessionManager.isEnglish()) {
            if (timeDiffHours == 0 && timeDiffMinutes != 1)
                viewHolder.timeText.setText(timeDiffMinutes + " minutes ago...");
            else if (timeDiffHours == 0 && timeDiffMinutes == 1)
                viewHolder.timeText.setText(timeDiffMinutes + " minute ago...");
            else if (timeDiffHours == 1)
                viewHolder.timeText.setText(timeDiffHours + " hour " + timeDiffMinutes + " minutes ago...");
            else if (timeDiffHours < 24)
                viewHolder.timeText.setText(timeDiffHours + " hours " + timeDiffMinutes + " minutes ago...");
            else if (timeDiffHours < 48)
                viewHolder.timeText.setText("One day ago...");
            else
                viewHolder.timeText.setText((int) Math.floor(timeDiffHours / 24) + " days ago...");
        } else {
            // Same cases and thresholds as the English branch, with German wording.
            if (timeDiffHours == 0 && timeDiffMinutes != 1)
                viewHolder.timeText.setText("Vor " + timeDiffMinutes + " Minuten...");
            else if (timeDiffHours == 0 && timeDiffMinutes == 1)
                viewHolder.timeText.setText("Vor " + timeDiffMinutes + " Minute...");
            else if (timeDiffHours == 1)
                viewHolder.timeText.setText("Vor " + timeDiffHours + " Stunde und " + timeDiffMinutes + " Minuten...");
            else if (timeDiffHours < 24)
                viewHolder.timeText.setText("Vor " + timeDiffHours + " Stunden und " + timeDiffMinutes + " Minuten...");
            else if (timeDiffHours < 48)
                viewHolder.timeText.setText("Vor einem Tag...");
            else
                viewHolder.timeText.setText("Vor " + (int) Math.floor(timeDiffHours / 24) + " Tagen...");
        }


        // An avatar is requested only for a non-empty name. Revision 0 asks for the generic
        // avatar; any other revision asks for the named player's avatar at that revision. In both
        // cases avatar_thumb is passed as the fallback drawable.
        if (((String) items.get(position).get("name")).length() >= 1) {
            if (((Integer) items.get(position).get("revision")).intValue() == 0)
                UrlImageViewHelper.setUrlDrawable(viewHolder.icon, "http://" + SessionManager.primaryHost + "/avatar.php?name=dummy&rev=" + 0 + "&thumb", R.drawable.avatar_thumb);
            else
                UrlImageViewHelper.setUrlDrawable(viewHolder.icon, "http://" + SessionManager.primaryHost + "/avatar.php?name=" + ((String) items.get(position).get("name")) + "&rev=" + ((Integer) items.get(position).get("revision")).intValue() + "&thumb", R.drawable.avatar_thumb);
        }

        // isRead 1 gives a fully transparent card tint; any other value gives a light red tint at
        // alpha 90. The tint is applied only when the inflated row root is a CardView.
        if (((Integer) items.get(position).get("isRead")).intValue() == 1) {
            alpha = 00;
            if (convertView instanceof CardView)
                ((CardView) convertView).setCardBackgroundColor(Color.argb(alpha, 255, 200, 200));
        } else {
            alpha = 90;
            if (convertView instanceof CardView)
                ((CardView) convertView).setCardBackgroundColor(Color.argb(alpha, 255, 220, 220));
        }


        // All three stars are hidden first, so a recycled row does not keep stars from another
        // item.
        viewHolder.reward1.setVisibility(View.GONE);
        viewHolder.reward2.setVisibility(View.GONE);
        viewHolder.reward3.setVisibility(View.GONE);


        // Reputation stars
        int levelBucket = SessionManager.getLevelBucket((int) items.get(position).get("reputation"));
        // Buckets 1–3 show one bronze, silver or gold star. Buckets 4–6 add a bronze, silver or
        // gold second star after a gold one. Buckets 7–9 add a third star after two gold ones; for
        // example, bucket 8 shows gold, gold, silver. Any other bucket leaves all stars hidden.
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


        // A missing hasGallery key counts as false. INVISIBLE keeps the icon's space in the row
        // layout.
        if (items.get(position).containsKey("hasGallery") && ((Boolean) items.get(position).get("hasGallery")))
            viewHolder.galleryIcon.setVisibility(View.VISIBLE);
        else
            viewHolder.galleryIcon.setVisibility(View.INVISIBLE);


        // The delete button carries its row position as an Integer tag and, like the row itself,
        // reports clicks to this adapter.
        viewHolder.deleteButton.setTag(Integer.valueOf(position));
        viewHolder.deleteButton.setOnClickListener(this);

        convertView.setOnClickListener(this);
        // Blocking descendant focus on the list keeps focusable children, such as the delete
        // button, from taking focus away from the rows.
        parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        return convertView;
    }

    @Override
    public void onClick(View v) {
    }
}
