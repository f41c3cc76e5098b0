package com.obdelio.sketchit;

import android.view.View;

class ColorSwatchClickListener implements View.OnClickListener
{
	final ColorPickerDialog2 dialog;
	final ColorPickerDialog.ColorSelectListener callback;
	
	ColorSwatchClickListener(final ColorPickerDialog2 dialog, final ColorPickerDialog.ColorSelectListener callback)
	{
		this.dialog = dialog;
		this.callback = callback;
	}
	
	
	@Override
	public void onClick(final View view)
	{
		// The tag is the ARGB int stored by ColorPickerDialog2.updateSwatches, which runs at the
		// first layout, before a swatch can be tapped.
		callback.onColorSelected((Integer)(view.getTag(R.id.text1)));
	}
}
