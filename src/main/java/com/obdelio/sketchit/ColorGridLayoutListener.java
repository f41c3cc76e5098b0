/*
 * Sizes the color picker once the dialog has been measured. The hue strip gets a seventh of the
 * width and the full height minus its margins, and the sixteen swatches share the rest as a four
 * by four grid. The listener then colors the swatches and unregisters itself.
 */
package com.obdelio.sketchit;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class ColorGridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final ColorPickerDialog2 dialog;
	final View view;
	
	ColorGridLayoutListener(final ColorPickerDialog2 dialog, final View view)
	{
		this.dialog = dialog;
		this.view = view;
	}
	
	
	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout()
	{
		final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)dialog.hueView.getLayoutParams();
		
		lp.height = dialog.dialogView.getMeasuredHeight() - lp.topMargin - lp.bottomMargin;
		lp.width = (int)(dialog.dialogView.getMeasuredWidth() / 7);
		dialog.hueView.setLayoutParams(lp);
		
		int marginx = lp.leftMargin + lp.rightMargin;
		// Example: a measured width of 700 with hue margins totalling 20 gives (700 - 100 - 20) /
		// 4 = 145 pixels per column.
		int width = (dialog.dialogView.getMeasuredWidth() - (dialog.dialogView.getMeasuredWidth() / 7) - marginx) / 4;
		int height = dialog.dialogView.getMeasuredHeight() / 4;
		
		for(int i=0; i < 16; i++)
		{
			ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams)dialog.swatches[i].getLayoutParams();
			margin.width = width - margin.leftMargin - margin.rightMargin;
			margin.height = height - margin.topMargin - margin.bottomMargin;
			dialog.swatches[i].setLayoutParams(margin);
		}
		
		
		dialog.updateSwatches();
		
		// Removing itself stops the layouts triggered by the setLayoutParams calls above from
		// resizing everything again.
		view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		
	}
}
