package com.obdelio.engine.quickactions;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdelio.sketchit.R;

import java.util.ArrayList;

/**
 * Popup of icon-and-label items shown next to a view. Clicking an item reports it to the
 * listener and closes the popup.
 */
public class QuickAction
{
	/**
	 * Receives the popup, the item's position in insertion order and the item's action id.
	 */
	public interface OnActionItemClickListener
	{
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	/**
	 * A value the owner keeps with the popup for its listener.
	 */
	public int payload;

	private final Context context;
	private final PopupWindow window;
	private final LinearLayout tracks;
	private final ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;

	/**
	 * orientation: 1 lays the items out in a column, 0 in a row.
	 */
	public QuickAction(Context context, int orientation)
	{
		this.context = context;
		View root = LayoutInflater.from(context).inflate(R.layout.quickaction_popup, null);
		tracks = (LinearLayout) root.findViewById(R.id.quickaction_tracks);
		// Any orientation value other than 1 gives a row.
		tracks.setOrientation(orientation == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background lets a touch outside the popup close it.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(true);
		// The popup takes focus, so it gets key events before the window beneath it.
		window.setFocusable(true);
	}

	public void addActionItem(ActionItem item)
	{
		addActionItem(item, 0);
	}

	/**
	 * Adds the item with padding dp of extra space around its row.
	 */
	public void addActionItem(ActionItem item, int padding)
	{
		// Taken before the add, so pos equals the item's index in getActionItem. Items are never
		// removed, so it stays valid.
		final int pos = actionItems.size();
		actionItems.add(item);

		// The row takes its layout params from tracks but is only attached by the addView below.
		View row = LayoutInflater.from(context).inflate(R.layout.quickaction_item, tracks, false);
		ImageView icon = (ImageView) row.findViewById(R.id.quickaction_icon);
		TextView title = (TextView) row.findViewById(R.id.quickaction_title);
		if (item.getIcon() != null)
		{
			icon.setImageDrawable(item.getIcon());
		}
		else
		{
			icon.setVisibility(View.GONE);
		}
		if (item.getTitle() != null)
		{
			title.setText(item.getTitle());
		}
		else
		{
			title.setVisibility(View.GONE);
		}
		// Converts dp to pixels and adds them on every side on top of the layout's padding. For
		// example, 8 dp at density 2.0 adds 16 px.
		int extra = Math.round(padding * context.getResources().getDisplayMetrics().density);
		row.setPadding(row.getPaddingLeft() + extra, row.getPaddingTop() + extra, row.getPaddingRight() + extra, row.getPaddingBottom() + extra);

		final int actionId = item.getActionId();
		row.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The listener is read at click time, so one set after the items were added is
				// still called.
				if (listener != null)
				{
					listener.onItemClick(QuickAction.this, pos, actionId);
				}
				// Closes even when no listener is set.
				dismiss();
			}
		});
		tracks.addView(row);
	}

	public ActionItem getActionItem(int pos)
	{
		return actionItems.get(pos);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Shows the popup below the anchor.
	 */
	public void show(View anchor)
	{
		window.showAsDropDown(anchor);
	}

	/**
	 * Shows the popup in the window of a dialog's content view, below the anchor, a view inside
	 * that dialog.
	 */
	public void showInsideDialog(View anchor, View dialogContent)
	{
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// Screen coordinates with NO_GRAVITY put the popup's top-left at the anchor's bottom-left.
		// The dialog's view supplies the window the popup attaches to.
		window.showAtLocation(dialogContent, Gravity.NO_GRAVITY, location[0], location[1] + anchor.getHeight());
	}

	/**
	 * Closes the popup; does nothing when it is not showing.
	 */
	public void dismiss()
	{
		// Safe to call twice.
		if (window.isShowing())
		{
			window.dismiss();
		}
	}
}
