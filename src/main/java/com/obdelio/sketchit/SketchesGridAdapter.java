/*
 * Shows sketch thumbnails in a grid. Each item map supplies a caption word, an id used to build
 * the thumbnail address, and an optional locked flag that shows a lock icon. Cell views are
 * recycled through a ViewHolder kept in the view's tag.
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

class SketchesGridAdapter extends BaseAdapter {
  private ArrayList<HashMap<String, Object>> items;
  private LayoutInflater inflater;

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  public SketchesGridAdapter(ArrayList<HashMap<String, Object>> items, Context context) {
    this.items = items;
    inflater = LayoutInflater.from(context);
  }

  @Override
  public long getItemId(int position) {
    // Item ids are simply positions, so they shift whenever the list changes.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;

    // A cell is inflated only when no recycled view is offered; the holder caches its three child
    // views so later binds skip the lookups.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.sketchesgriditem, null);
      holder = new ViewHolder();
      holder.captionView = (TextView) convertView.findViewById(R.id.caption);
      holder.captionView.setSingleLine(true);
      holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
      holder.lockView = (ImageView) convertView.findViewById(R.id.lock);
      convertView.setTag(holder);
    }
    else {
      holder = (ViewHolder) convertView.getTag();
    }

    holder.captionView.setTypeface(SessionManager.getPurisaFont());
    holder.captionView.setText((String) ((HashMap<String, Object>) items.get(position)).get("word"));

    // The thumbnail address is built from SessionManager.primaryHost and the item's id, with
    // sketch_thumb_frame as the default drawable.
    UrlImageViewHelper.setUrlDrawable(holder.iconView, "http://" + SessionManager.primaryHost + "/sketch.php?id=" + ((HashMap<String, Object>) items.get(position)).get("id") + "&thumb", R.drawable.sketch_thumb_frame);
    // The lock is hidden unless the locked key exists and is true, so a recycled cell does not
    // keep an earlier item's lock.
    if (((HashMap<String, Object>) items.get(position)).containsKey("locked") && (Boolean) ((HashMap<String, Object>) items.get(position)).get("locked"))
      holder.lockView.setVisibility(View.VISIBLE);
    else
      holder.lockView.setVisibility(View.GONE);
    return convertView;
  }

  class ViewHolder {
    TextView captionView;
    ImageView iconView;
    ImageView lockView;
  }
}
