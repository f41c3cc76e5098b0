/*
 * Fills a list view with achievement rows, one string-keyed map per row holding title,
 * description, complete, hasProgress, progress, name and image_percent. A row is inflated once and
 * its child views are cached in a holder stored as the view's tag. Recycled views reuse that
 * holder. Each bind sets the texts, shows either the complete icon or the progress bar, and loads
 * the icon image by URL from SessionManager's primary host.
 */
package com.obdelio.sketchit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdelio.engine.helper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

class AchievementsAdapter extends BaseAdapter {
    /**
     * Holds a row's child views, looked up once at inflation and then reached through the view's
     * tag.
     */
    class AchievementRowHolder {
        TextView titleView;
        TextView descriptionView;
        ImageView iconView;
        ImageView completeIconView;
        ProgressBar progressBar;
    }

    /**
     * The caller's list itself is kept, so later changes to it show up here once the adapter is
     * refreshed.
     */
    private ArrayList<HashMap<String, Object>> items;
    private LayoutInflater inflater;

    @SuppressWarnings("unchecked")
    public AchievementsAdapter(ArrayList<HashMap<String, Object>> list, Context context){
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
        // The row position also serves as the id, so an id follows the position rather than the
        // achievement.
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        AchievementRowHolder holder;
        if(view == null) {
            view = inflater.inflate(R.layout.achievementslistrow, null);
            holder = new AchievementRowHolder();
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.descriptionView = (TextView) view.findViewById(R.id.description);
            holder.iconView = (ImageView) view.findViewById(R.id.icon);
            holder.completeIconView = (ImageView) view.findViewById(R.id.icon_complete);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
            view.setTag(holder);
        } else {
            holder = (AchievementRowHolder) view.getTag();
        }
        holder.titleView.setText((String)items.get(position).get("title"));
        holder.descriptionView.setText((String)items.get(position).get("description"));
        // The value is cast to Boolean and unboxed, so every row map needs a non-null complete
        // entry.
        if((Boolean)items.get(position).get("complete")) {
            holder.completeIconView.setVisibility(ImageView.VISIBLE);
        } else {
            holder.completeIconView.setVisibility(ImageView.GONE);
        }
        // The bar shows only for achievements that track progress and are not complete;
        // hasProgress true with complete true hides it, and the complete icon shows instead.
        if((Boolean)items.get(position).get("hasProgress") && !(Boolean)items.get(position).get("complete")) {
            holder.progressBar.setVisibility(ProgressBar.VISIBLE);
            holder.progressBar.setProgress((Integer)items.get(position).get("progress"));
        } else {
            holder.progressBar.setVisibility(ProgressBar.GONE);
        }
        // The name and image percent become query values; for example, name abc with percent 50
        // gives achievement.php?n=abc&p=50, with achievement_dummy as the default drawable.
        UrlImageViewHelper.setUrlDrawable(holder.iconView, "http://" + SessionManager.primaryHost + "/achievement.php?n=" + ((String)items.get(position).get("name")) + "&p=" + ((Integer)items.get(position).get("image_percent")), R.drawable.achievement_dummy);
        holder.titleView.setTypeface(SessionManager.getPurisaBoldFont());
        holder.descriptionView.setTypeface(SessionManager.getPurisaFont());
        return view;
    }
}
