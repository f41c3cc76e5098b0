/*
 * Binds private chat entries to three-text rows of the chatmessage_private layout, reusing views
 * through a holder kept in each row's tag. Each row shows the send time as [HH:mm], then the
 * sender and the message. The message style depends on whether recipient is 0.
 */
package com.obdelio.sketchit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

class PrivateChatAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Used directly, not copied. Each entry needs a Long timestamp in milliseconds since the
     * epoch, name, message, and an Integer recipient.
     */
    private ArrayList<HashMap<String, Object>> items;

    class PrivateChatViewHolder {
        TextView messageView;
        TextView nameView;
        TextView timeView;

        PrivateChatViewHolder() {
        }
    }

    public PrivateChatAdapter(ArrayList<HashMap<String, Object>> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.items.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override // android.widget.Adapter
    public long getItemId(int i) {
        return i;
    }

    @Override // android.widget.Adapter
    public View getView(int i, View view, ViewGroup viewGroup) {
        PrivateChatViewHolder privateChatViewHolder;
        // Views are inflated and looked up only when there is no row to recycle; otherwise the
        // cached holder from the tag is used.
        if (view == null) {
            view = this.inflater.inflate(R.layout.chatmessage_private, null);
            privateChatViewHolder = new PrivateChatViewHolder();
            privateChatViewHolder.timeView = (TextView) view.findViewById(R.id.text1);
            privateChatViewHolder.nameView = (TextView) view.findViewById(R.id.text2);
            privateChatViewHolder.messageView = (TextView) view.findViewById(R.id.text3);
            view.setTag(privateChatViewHolder);
        } else {
            privateChatViewHolder = (PrivateChatViewHolder) view.getTag();
        }
        try {
            long longValue = ((Long) this.items.get(i).get("timestamp")).longValue();
            // A new formatter is made on every bind. It uses the device's default time zone, and
            // HH is the 24-hour clock, so 1:05 pm local time shows as [13:05].
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            Date date = new Date(longValue);
            privateChatViewHolder.timeView.setText("[" + simpleDateFormat.format(date) + "]");
            privateChatViewHolder.nameView.setText((String) this.items.get(i).get("name"));
            privateChatViewHolder.messageView.setText((String) this.items.get(i).get("message"));
            // Recipient 0 gets the other-party style in the regular font; any other value,
            // negatives included, gets the own-message style in the bold font.
            if (((Integer) this.items.get(i).get("recipient")).intValue() == 0) {
                privateChatViewHolder.messageView.setTextAppearance(view.getContext(), R.style.chatMessageStylePrivateOther);
                privateChatViewHolder.messageView.setTypeface(SessionManager.getPurisaFont());
            } else {
                privateChatViewHolder.messageView.setTextAppearance(view.getContext(), R.style.chatMessageStylePrivateYou);
                privateChatViewHolder.messageView.setTypeface(SessionManager.getPurisaBoldFont());
            }
            // Typefaces for time and name are set after any style is applied, so setTextAppearance
            // cannot replace them.
            privateChatViewHolder.timeView.setTypeface(SessionManager.getPurisaFont());
            privateChatViewHolder.nameView.setTypeface(SessionManager.getPurisaBoldFont());
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
        return view;
    }
}
