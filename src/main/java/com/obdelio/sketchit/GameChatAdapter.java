/*
 * Binds in-game chat entries to two-text rows of the chatmessage_game layout, reusing views
 * through a holder kept in each row's tag. The name and message rules match ChatListAdapter, but
 * there are no images, avatars or rewards. System lines show as plain text with the HTML markup
 * removed. Every bind ends by setting both texts to a low alpha.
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

class GameChatAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Used directly, not copied. Every entry needs name, message and id, and recipient as an
     * Integer when the name is not empty.
     */
    private ArrayList<HashMap<String, Object>> items;

    class GameChatViewHolder {
        TextView messageView;
        TextView nameView;

        GameChatViewHolder() {
        }
    }

    public GameChatAdapter(ArrayList<HashMap<String, Object>> items, Context context) {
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
        GameChatViewHolder gameChatViewHolder;
        // Views are inflated and looked up only when there is no row to recycle; otherwise the
        // holder from the tag is reused.
        if (view == null) {
            view = this.inflater.inflate(R.layout.chatmessage_game, null);
            gameChatViewHolder = new GameChatViewHolder();
            gameChatViewHolder.nameView = (TextView) view.findViewById(R.id.text1);
            gameChatViewHolder.messageView = (TextView) view.findViewById(R.id.text2);
            view.setTag(gameChatViewHolder);
        } else {
            gameChatViewHolder = (GameChatViewHolder) view.getTag();
        }
        try {
            // A non-empty name gets a ": " suffix, so "Ann" shows as "Ann: ". An empty name marks
            // a system line and clears the name text.
            if (((String) this.items.get(i).get("name")).length() == 0) {
                gameChatViewHolder.nameView.setText("");
            } else {
                gameChatViewHolder.nameView.setText(((String) this.items.get(i).get("name")) + ": ");
            }
            if (((String) this.items.get(i).get("name")).length() == 0) {
                // The HTML is parsed and then flattened with toString, so markup is dropped
                // instead of being shown as styled spans.
                gameChatViewHolder.messageView.setText(Html.fromHtml((String) this.items.get(i).get("message")).toString());
                gameChatViewHolder.messageView.setTextAppearance(view.getContext(), R.style.chatMessageStyleSystemOverlay);
                gameChatViewHolder.messageView.setTypeface(SessionManager.getPurisaFont());
            } else {
                gameChatViewHolder.messageView.setText((String) this.items.get(i).get("message"));
                // A recipient of zero or more uses the default style in the regular font; a
                // negative recipient uses the whisper style in the bold font.
                if (((Integer) this.items.get(i).get("recipient")).intValue() >= 0) {
                    gameChatViewHolder.messageView.setTextAppearance(view.getContext(), R.style.chatMessageStyleDefault);
                    gameChatViewHolder.messageView.setTypeface(SessionManager.getPurisaFont());
                } else {
                    gameChatViewHolder.messageView.setTextAppearance(view.getContext(), R.style.chatMessageStyleWhisper);
                    gameChatViewHolder.messageView.setTypeface(SessionManager.getPurisaBoldFont());
                }
            }
            // Only permission values 0, 1 and 2 pick a name style here. Any other value keeps
            // whatever style the recycled row already had.
            switch (SessionManager.getPermissions(((Integer) this.items.get(i).get("id")).intValue())) {
                case 1:
                    gameChatViewHolder.nameView.setTextAppearance(view.getContext(), R.style.playerNameModerator);
                    break;
                case 2:
                    gameChatViewHolder.nameView.setTextAppearance(view.getContext(), R.style.playerNameAdmin);
                    break;
                case 0:
                    gameChatViewHolder.nameView.setTextAppearance(view.getContext(), R.style.playerNameUser);
                    break;
            }
            gameChatViewHolder.nameView.setTypeface(SessionManager.getPurisaBoldFont());
            // Set in both branches because a recycled row may come from a line of the other kind.
            if (((String) this.items.get(i).get("name")).length() < 1) {
                gameChatViewHolder.nameView.setVisibility(View.GONE);
            } else {
                gameChatViewHolder.nameView.setVisibility(View.VISIBLE);
            }
            if (SessionManager.smallFonts) {
                // Sizes in dip scale with screen density.
                gameChatViewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
                gameChatViewHolder.messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
            } else {
                gameChatViewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
                gameChatViewHolder.messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
            }
            // withAlpha(80) out of 255 leaves both texts about 31% opaque. It acts on the colours
            // the styles just set, so it has to stay after every setTextAppearance call.
            gameChatViewHolder.nameView.setTextColor(gameChatViewHolder.nameView.getTextColors().withAlpha(80));
            gameChatViewHolder.messageView.setTextColor(gameChatViewHolder.messageView.getTextColors().withAlpha(80));
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
        return view;
    }
}
