/*
 * Turns a list of chat entries, each a map from string keys to values, into rows of the
 * chatmessage layout for a list view. A row shows either a text message or a tappable image
 * thumbnail, together with a sender name styled by permission level, an avatar, up to three reward
 * stars chosen from the reputation, and a gallery marker. Each inflated row stores its child views
 * in a holder kept in the row's tag, so recycled rows skip the view lookups. Font size and avatar
 * visibility are read from SessionManager on every bind, so a change to them shows the next time
 * rows are redrawn.
 */
package com.obdelio.sketchit;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdelio.engine.helper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

class ChatListAdapter extends BaseAdapter {
    /**
     * Static, so one listener is shared by every instance of this adapter. It is attached only
     * when a row is first inflated, so it has to be set before the list creates its rows for those
     * rows to respond to taps.
     */
    private static View.OnClickListener imageClickListener;
    private LayoutInflater inflater;
    /**
     * The caller's list is used directly, not copied. Every entry needs name and id. An entry also
     * needs either message (plus an Integer recipient when the name is not empty) or image. When
     * avatars are shown it needs revision and reputation, and hasGallery is optional.
     */
    private ArrayList<HashMap<String, Object>> items;

    /**
     * Caches a row's child views so a recycled row needs no findViewById calls; there is one
     * holder per inflated row, stored as that row's tag.
     */
    class ChatViewHolder {
        ImageView galleryView;
        ImageView iconView;
        ImageView imageView;
        TextView messageView;
        TextView nameView;
        ImageView reward1View;
        ImageView reward2View;
        ImageView reward3View;

        ChatViewHolder() {
        }
    }

    public ChatListAdapter(ArrayList<HashMap<String, Object>> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void setImageClickListener(View.OnClickListener onClickListener) {
        imageClickListener = onClickListener;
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
        // Ids follow position, so inserting an item shifts the id of every item after it.
        return i;
    }

    @Override // android.widget.Adapter
    public View getView(int i, View view, ViewGroup viewGroup) {
        ChatViewHolder chatViewHolder;
        int galleryVisibility;
        // A null view means there is no row to recycle, so a new row is inflated and its holder
        // built; otherwise the holder saved in the tag is reused.
        if (view == null) {
            view = this.inflater.inflate(R.layout.chatmessage, null);
            chatViewHolder = new ChatViewHolder();
            chatViewHolder.nameView = (TextView) view.findViewById(R.id.text1);
            chatViewHolder.messageView = (TextView) view.findViewById(R.id.text2);
            chatViewHolder.imageView = (ImageView) view.findViewById(R.id.image);
            chatViewHolder.iconView = (ImageView) view.findViewById(R.id.icon);
            chatViewHolder.galleryView = (ImageView) view.findViewById(R.id.gallery);
            chatViewHolder.reward1View = (ImageView) view.findViewById(R.id.reward1);
            chatViewHolder.reward2View = (ImageView) view.findViewById(R.id.reward2);
            chatViewHolder.reward3View = (ImageView) view.findViewById(R.id.reward3);
            // The listener is bound once here rather than on every bind, so a row keeps whatever
            // value the static field held when the row was inflated.
            chatViewHolder.imageView.setOnClickListener(imageClickListener);
            view.setTag(chatViewHolder);
        } else {
            chatViewHolder = (ChatViewHolder) view.getTag();
        }
        try {
            chatViewHolder.nameView.setText((String) this.items.get(i).get("name"));
            // An entry with a message key hides the image view. An entry without one is treated as
            // an image entry and must then carry an image key.
            if (this.items.get(i).containsKey("message")) {
                chatViewHolder.imageView.setVisibility(View.GONE);
                chatViewHolder.messageView.setVisibility(View.VISIBLE);
                // An empty name marks a system line. Its text is parsed as HTML into spans and
                // given the system style, then recoloured with the theme's colorAccent.
                if (((String) this.items.get(i).get("name")).length() == 0) {
                    chatViewHolder.messageView.setText(Html.fromHtml((String) this.items.get(i).get("message")), TextView.BufferType.SPANNABLE);
                    chatViewHolder.messageView.setTextAppearance(view.getContext(), R.style.chatMessageStyleSystem);
                    TypedValue typedValue = new TypedValue();
                    // resolveAttribute with resolveRefs set to true follows references, so
                    // typedValue.data ends up holding the final colour. setTextColor runs after
                    // setTextAppearance so the style cannot overwrite that colour.
                    view.getContext().getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
                    chatViewHolder.messageView.setTextColor(typedValue.data);
                    chatViewHolder.messageView.setTypeface(SessionManager.getPurisaFont());
                } else {
                    chatViewHolder.messageView.setText((String) this.items.get(i).get("message"));
                    // A recipient of zero or more gets the default style in the regular font; a
                    // negative recipient gets the whisper style in the bold font.
                    if (((Integer) this.items.get(i).get("recipient")).intValue() >= 0) {
                        chatViewHolder.messageView.setTextAppearance(view.getContext(), R.style.chatMessageStyleDefault);
                        chatViewHolder.messageView.setTypeface(SessionManager.getPurisaFont());
                    } else {
                        chatViewHolder.messageView.setTextAppearance(view.getContext(), R.style.chatMessageStyleWhisper);
                        chatViewHolder.messageView.setTypeface(SessionManager.getPurisaBoldFont());
                    }
                }
            } else {
                chatViewHolder.imageView.setVisibility(View.VISIBLE);
                chatViewHolder.messageView.setVisibility(View.GONE);
                // Image ids starting with "-" refer to sketches, others to uploaded images
                if (((String) this.items.get(i).get("image")).startsWith("-")) {
                    // The leading dash is dropped before URL encoding, so an image value of "-42"
                    // requests sketch.php?id=42&micro.
                    UrlImageViewHelper.setUrlDrawable(chatViewHolder.imageView, "http://" + SessionManager.primaryHost + "/sketch.php?id=" + Uri.encode(((String) this.items.get(i).get("image")).substring(1)) + "&micro", R.drawable.sketch_thumb_frame_micro);
                } else {
                    // Other names are URL-encoded into image.php with the thumb flag, for example
                    // "cat.png" gives image.php?name=cat.png&thumb.
                    UrlImageViewHelper.setUrlDrawable(chatViewHolder.imageView, "http://" + SessionManager.primaryHost + "/image.php?name=" + Uri.encode((String) this.items.get(i).get("image")) + "&thumb", R.drawable.image_frame_thumb);
                }
                // The image id is kept in the image view's tag, so a click listener that receives
                // this view can read which image it shows.
                chatViewHolder.imageView.setTag((String) this.items.get(i).get("image"));
            }
            // Permission values 0 to 3 each pick a name style. Any other value leaves the style
            // the recycled row had from its previous item.
            switch (SessionManager.getPermissions(((Integer) this.items.get(i).get("id")).intValue())) {
                case 1:
                    chatViewHolder.nameView.setTextAppearance(view.getContext(), R.style.playerNameModerator);
                    break;
                case 2:
                    chatViewHolder.nameView.setTextAppearance(view.getContext(), R.style.playerNameAdmin);
                    break;
                case 3:
                    chatViewHolder.nameView.setTextAppearance(view.getContext(), R.style.playerNameSuperModerator);
                    break;
                case 0:
                    chatViewHolder.nameView.setTextAppearance(view.getContext(), R.style.playerNameUser);
                    break;
            }
            // The bold typeface is set after the style is applied so the style does not replace
            // it.
            chatViewHolder.nameView.setTypeface(SessionManager.getPurisaBoldFont());
            // Both branches set visibility because a recycled row may come from a line of the
            // other kind. An empty name hides both the name and the avatar icon.
            if (((String) this.items.get(i).get("name")).length() < 1) {
                chatViewHolder.nameView.setVisibility(View.GONE);
                chatViewHolder.iconView.setVisibility(View.GONE);
            } else {
                chatViewHolder.nameView.setVisibility(View.VISIBLE);
                chatViewHolder.iconView.setVisibility(View.VISIBLE);
            }
            // Sizes are reapplied on every bind, after setTextAppearance, which could otherwise
            // leave the style's own size.
            if (SessionManager.smallFonts) {
                chatViewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
                chatViewHolder.messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
            } else {
                chatViewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
                chatViewHolder.messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
            }
            // With avatars off, all five decoration views are hidden, and revision, reputation and
            // hasGallery are never read.
            if (!SessionManager.showAvatars) {
                chatViewHolder.iconView.setVisibility(View.GONE);
                chatViewHolder.reward1View.setVisibility(View.GONE);
                chatViewHolder.reward2View.setVisibility(View.GONE);
                chatViewHolder.reward3View.setVisibility(View.GONE);
                chatViewHolder.galleryView.setVisibility(View.GONE);
            } else {
                // For a system line the icon keeps whatever avatar the recycled row loaded last,
                // but it stays hidden because it was set GONE above.
                if (((String) this.items.get(i).get("name")).length() >= 1) {
                    // matches needs the whole string to be "0", so only that exact revision loads
                    // the shared dummy avatar. Otherwise name and revision are encoded into the
                    // URL, for example "Bob" and "3" give avatar.php?name=Bob&rev=3&thumb.
                    if (((String) this.items.get(i).get("revision")).matches("0")) {
                        UrlImageViewHelper.setUrlDrawable(chatViewHolder.iconView, "http://" + SessionManager.primaryHost + "/avatar.php?name=dummy&rev=0&thumb", R.drawable.avatar_thumb);
                    } else {
                        UrlImageViewHelper.setUrlDrawable(chatViewHolder.iconView, "http://" + SessionManager.primaryHost + "/avatar.php?name=" + Uri.encode((String) this.items.get(i).get("name")) + "&rev=" + Uri.encode((String) this.items.get(i).get("revision")) + "&thumb", R.drawable.avatar_thumb);
                    }
                }
                // All three stars are hidden first so a recycled row never keeps stars from its
                // previous item; a bucket outside 1 to 9 shows none.
                chatViewHolder.reward1View.setVisibility(View.GONE);
                chatViewHolder.reward2View.setVisibility(View.GONE);
                chatViewHolder.reward3View.setVisibility(View.GONE);
                // Buckets 1 to 3 show one bronze, silver or gold star. Buckets 4 to 6 show a gold
                // star plus a second one in bronze, silver or gold. Buckets 7 to 9 show two gold
                // stars plus a third in bronze, silver or gold.
                switch (SessionManager.getLevelBucket(((Integer) this.items.get(i).get("reputation")).intValue())) {
                    case 1:
                        chatViewHolder.reward1View.setVisibility(View.VISIBLE);
                        chatViewHolder.reward1View.setImageResource(R.drawable.award_star_bronze_3);
                        break;
                    case 2:
                        chatViewHolder.reward1View.setVisibility(View.VISIBLE);
                        chatViewHolder.reward1View.setImageResource(R.drawable.award_star_silver_3);
                        break;
                    case 3:
                        chatViewHolder.reward1View.setVisibility(View.VISIBLE);
                        chatViewHolder.reward1View.setImageResource(R.drawable.award_star_gold_3);
                        break;
                    case 4:
                        chatViewHolder.reward1View.setVisibility(View.VISIBLE);
                        chatViewHolder.reward2View.setVisibility(View.VISIBLE);
                        chatViewHolder.reward1View.setImageResource(R.drawable.award_star_gold_3);
                        chatViewHolder.reward2View.setImageResource(R.drawable.award_star_bronze_3);
                        break;
                    case 5:
                        chatViewHolder.reward1View.setVisibility(View.VISIBLE);
                        chatViewHolder.reward2View.setVisibility(View.VISIBLE);
                        chatViewHolder.reward1View.setImageResource(R.drawable.award_star_gold_3);
                        chatViewHolder.reward2View.setImageResource(R.drawable.award_star_silver_3);
                        break;
                    case 6:
                        chatViewHolder.reward1View.setVisibility(View.VISIBLE);
                        chatViewHolder.reward2View.setVisibility(View.VISIBLE);
                        chatViewHolder.reward1View.setImageResource(R.drawable.award_star_gold_3);
                        chatViewHolder.reward2View.setImageResource(R.drawable.award_star_gold_3);
                        break;
                    case 7:
                        chatViewHolder.reward1View.setVisibility(View.VISIBLE);
                        chatViewHolder.reward2View.setVisibility(View.VISIBLE);
                        chatViewHolder.reward3View.setVisibility(View.VISIBLE);
                        chatViewHolder.reward1View.setImageResource(R.drawable.award_star_gold_3);
                        chatViewHolder.reward2View.setImageResource(R.drawable.award_star_gold_3);
                        chatViewHolder.reward3View.setImageResource(R.drawable.award_star_bronze_3);
                        break;
                    case 8:
                        chatViewHolder.reward1View.setVisibility(View.VISIBLE);
                        chatViewHolder.reward2View.setVisibility(View.VISIBLE);
                        chatViewHolder.reward3View.setVisibility(View.VISIBLE);
                        chatViewHolder.reward1View.setImageResource(R.drawable.award_star_gold_3);
                        chatViewHolder.reward2View.setImageResource(R.drawable.award_star_gold_3);
                        chatViewHolder.reward3View.setImageResource(R.drawable.award_star_silver_3);
                        break;
                    case 9:
                        chatViewHolder.reward1View.setVisibility(View.VISIBLE);
                        chatViewHolder.reward2View.setVisibility(View.VISIBLE);
                        chatViewHolder.reward3View.setVisibility(View.VISIBLE);
                        chatViewHolder.reward1View.setImageResource(R.drawable.award_star_gold_3);
                        chatViewHolder.reward2View.setImageResource(R.drawable.award_star_gold_3);
                        chatViewHolder.reward3View.setImageResource(R.drawable.award_star_gold_3);
                        break;
                }
                // A missing hasGallery key counts as false, so the gallery marker is hidden; when
                // the key is present its value must be a Boolean.
                if (this.items.get(i).containsKey("hasGallery")) {
                    galleryVisibility = ((Boolean) this.items.get(i).get("hasGallery")).booleanValue() ? View.VISIBLE : View.GONE;
                } else {
                    galleryVisibility = View.GONE;
                }
                chatViewHolder.galleryView.setVisibility(galleryVisibility);
            }
            return view;
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }
}
