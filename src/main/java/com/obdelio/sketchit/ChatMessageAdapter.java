/*
 * Binds chat messages into two-text rows for a list view, one map per row holding name, message,
 * recipient and id. A row is inflated once and its text views are cached in a holder kept as the
 * view's tag. A message with an empty sender name is rendered as HTML with no name shown. Other
 * messages show the name followed by a colon, and the message style depends on the sign of
 * recipient. The name's style then follows the sender's permission level from SessionManager, and
 * both text sizes follow the smallFonts setting.
 */
package com.obdelio.sketchit;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

class ChatMessageAdapter extends BaseAdapter {
    /**
     * Holds the name and message views of a row, found once at inflation and then reused through
     * the tag.
     */
    class ChatRowHolder {
        TextView nameView;
        TextView messageView;
    }

    private ArrayList<HashMap<String, Object>> items;
    private LayoutInflater inflater;

    @SuppressWarnings("unchecked")
    public ChatMessageAdapter(ArrayList<HashMap<String, Object>> list, Context context){
        items = list;
        inflater= LayoutInflater.from(context);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ChatRowHolder holder;
        if(view == null) {
            view = inflater.inflate(R.layout.chatmessage_game, null);
            holder = new ChatRowHolder();
            holder.nameView = view.findViewById(R.id.text1);
            holder.messageView = view.findViewById(R.id.text2);
            view.setTag(holder);
        } else {
            holder = (ChatRowHolder) view.getTag();
        }
        try {
            if(((String)items.get(position).get("name")).length() == 0) { // messages without a sender are shown as HTML
                holder.nameView.setText("");
                holder.messageView.setText(Html.fromHtml((String) items.get(position).get("message")), TextView.BufferType.SPANNABLE);
                // Forces the current message text color to full opacity.
                holder.messageView.setTextColor(holder.messageView.getTextColors().withAlpha(255));
                holder.messageView.setTypeface(SessionManager.getPurisaFont());
            } else {
                holder.nameView.setText(((String) items.get(position).get("name")) + ":");
                holder.messageView.setText((String) items.get(position).get("message"));
                // A recipient of zero or more gets the default style and the regular font. A
                // negative recipient, such as -1, gets the whisper style and the bold font.
                if((Integer)items.get(position).get("recipient") >= 0) {
                    holder.messageView.setTextAppearance(view.getContext(), R.style.chatMessageStyleDefault);
                    // The typeface is set after the text appearance so that the style cannot
                    // replace the custom font.
                    holder.messageView.setTypeface(SessionManager.getPurisaFont());
                } else {
                    holder.messageView.setTextAppearance(view.getContext(), R.style.chatMessageStyleWhisper);
                    holder.messageView.setTypeface(SessionManager.getPurisaBoldFont());
                }
            }
            // Levels 0 to 3 select the user, moderator, admin and super moderator name styles. Any
            // other value leaves the name with whatever style it already had, which on a recycled
            // row comes from an earlier bind.
            switch (SessionManager.getPermissions((Integer)items.get(position).get("id"))) {
                case 0:
                    holder.nameView.setTextAppearance(view.getContext(), R.style.playerNameUser);
                    break;
                case 1:
                    holder.nameView.setTextAppearance(view.getContext(), R.style.playerNameModerator);
                    break;
                case 2:
                    holder.nameView.setTextAppearance(view.getContext(), R.style.playerNameAdmin);
                    break;
                case 3:
                    holder.nameView.setTextAppearance(view.getContext(), R.style.playerNameSuperModerator);
                    break;
                default:
                    break;
            }
            holder.nameView.setTypeface(SessionManager.getPurisaBoldFont());
            // The name view is hidden for empty names and shown again otherwise, because a
            // recycled row may have been hidden by an earlier bind.
            if(((String)items.get(position).get("name")).length() < 1) {
                holder.nameView.setVisibility(View.GONE);
            } else {
                holder.nameView.setVisibility(View.VISIBLE);
            }
            // Both sizes are set on every bind so a recycled row matches the current setting: 12
            // dip when small fonts are on, 16 dip otherwise.
            if(SessionManager.smallFonts) {
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
                holder.messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
            } else {
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
                holder.messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
            }
        } catch(IndexOutOfBoundsException e) {
            return null;
        }
        return view;
    }
}
