/*
 * Dialog that offers sixteen shades of one hue, or sixteen grays when the starting color is gray,
 * beside a hue strip with a cursor. onCreate inflates the layout, builds a four by four grid of
 * swatch buttons and sizes the window. It then registers ColorGridLayoutListener, which sizes the
 * views once they are measured and calls updateSwatches to place the cursor and color the
 * swatches.
 */
package com.obdelio.sketchit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ColorPickerDialog2 extends Dialog {
	/**
	 * Set when the initial red, green and blue are equal, for example rgb(128, 128, 128). In that
	 * case hsv is not filled from the color and updateSwatches shows the gray ramp.
	 */
	boolean grayscale = false;
	ViewGroup viewContainer;
	View dialogView;
	View hueView;
	ImageView cursor;
	LinearLayout colorLayout;
	
	/**
	 * Only hsv[0], the hue in degrees, is read. updateSwatches picks its own saturation and value
	 * for each swatch.
	 */
	final float[] hsv = new float[3];
	
	final ColorPickerDialog.ColorSelectListener callback;
	Button swatches[] = new Button[16];
	
	public ColorPickerDialog2(final Context context, final ColorPickerDialog.ColorSelectListener callback, final int color)
	{
		super(context);
		
		this.callback = callback;
		if((Color.red(color) == Color.green(color)) && (Color.green(color) == Color.blue(color)))
		{
			grayscale = true;
		}
		else
		{
			Color.colorToHSV(color, hsv);
		}
	}
	
	//Returns hue as from 0-360
	private float getHue()
	{
		return hsv[0];
	}
	
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		dialogView = LayoutInflater.from(getContext()).inflate(R.layout.ambilwarna_dialog, null);
		
		hueView = dialogView.findViewById(R.id.ambilwarna_viewHue);
		cursor = (ImageView)dialogView.findViewById(R.id.ambilwarna_cursor);
		viewContainer = (ViewGroup)dialogView.findViewById(R.id.ambilwarna_viewContainer);
		
		hueView.setOnTouchListener(new ColorWheelTouchListener(this));
		
		//Adaptively scale the dialog in size according to the screen resolution:
		//Use 75% of the smaller screen side on portrait screens, 65% on landscape, at least 200 pixels
		final WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE); 
		final Display dis = wm.getDefaultDisplay();
		// Example: a 1280 by 720 landscape display gives 720 * 0.65 = 468 pixels, and a 720 by
		// 1280 portrait display gives 540.
		final double x = dis.getWidth() > dis.getHeight() ? 0.65 : 0.75;
		final int dialogSize = (int)(Math.min(dis.getWidth(), dis.getHeight()) * x);
		final int swatchSize = Math.max(200, dialogSize);
		
		
		
		
		colorLayout = (LinearLayout)dialogView.findViewById(R.id.ambilwarna_color_layout);
		colorLayout.setOrientation(LinearLayout.VERTICAL);
		colorLayout.setPadding(0, 0, 0, 0);

		//Create the buttons
		final ColorPickerSelectionListener listener = new ColorPickerSelectionListener(this);
		for(int i=0; i < 4; i++)
		{
			final LinearLayout.LayoutParams swatchParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Each margin is an eightieth of the size, for example 468 / 80 = 5 pixels in integer
			// division.
			swatchParams.setMargins(swatchSize / 80, swatchSize / 80, swatchSize / 80, swatchSize / 80);
			
			final LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			colorLayout.addView(row);
			
			for(int j=0; j < 4; j++)
			{
				final LinearLayout border = new LinearLayout(getContext());
				border.setBackgroundColor(Color.rgb(50, 50, 50));
				
				final Button button = new Button(getContext());
				button.setBackgroundColor(Color.BLACK);
				button.setOnClickListener(new ColorSwatchClickListener(this, listener));
				button.setOnTouchListener(new ColorButtonTouchListener2(this));
				
				border.addView(button, swatchParams);
				swatches[i * 4 + j] = button;
				row.addView(border);
				
				
			}
			
			
		}
		
		setContentView(dialogView);
		
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = (int)(swatchSize * 1.2);
		layoutParams.height = swatchSize;
		getWindow().setAttributes(layoutParams);
		
		// The views have no measured size yet, so sizing and coloring wait for the first layout
		// pass.
		dialogView.getViewTreeObserver().addOnGlobalLayoutListener(new ColorGridLayoutListener(this, dialogView));
	}
	
	protected void updateSwatches()
	{
		if(!grayscale)
		{
			
			float currentHue = getHue(); // 0..360
			
				// y falls from the strip's bottom at hue 0 to its top at hue 360, shifted down by
				// 4/260 of the height. Example: height 520 and hue 90 give 520 - 130 + 8 = 398.
				float y = hueView.getMeasuredHeight() - (currentHue * hueView.getMeasuredHeight() / 360.f) + hueView.getMeasuredHeight() / 260.f * 4.f;
				// Hue 0 would land at height + 8, below the strip, so it is pulled back to the
				// last row.
				if (y >= hueView.getMeasuredHeight())
					y = hueView.getMeasuredHeight() - 1.f;
				
          
          RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                  cursor.getLayoutParams();
          layoutParams.leftMargin = (int) (hueView.getLeft()
                  - Math.floor(cursor.getMeasuredWidth() / 2) - viewContainer.getPaddingLeft());
          layoutParams.topMargin = (int) (hueView.getTop() + y
                  - Math.floor(cursor.getMeasuredHeight() / 2) - viewContainer.getPaddingTop());
          
          cursor.setLayoutParams(layoutParams);
          
          float[] V = new float[3];
          // For i from 0 to 6, saturation is full and value climbs 11% per step to 77%. From i =
          // 7, value is full and saturation falls 12 points per step from 88, clamped to 0 at i =
          // 15.
          for (int i=0; i<16; i++){
        	  V[0] = hsv[0];
        	  V[1] = (i+1)<8 ? 100 : Math.max(0, 100-(((i+1)-7)*12)); 
        	  V[2] = (i+1)<8 ? ((i+1)*11) : (100);
        	  
        	  V[1] *= .01f;
        	  V[2] *= .01f;
        	 
        	  swatches[i].setBackgroundColor(Color.HSVToColor(255,V));
        	  swatches[i].setTag(R.id.text1, Color.HSVToColor(255,V));
          }
		}
		else
		{
		    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
		            cursor.getLayoutParams();
		          layoutParams.leftMargin = (int) (hueView.getLeft()
		                  - Math.floor(cursor.getMeasuredWidth() / 2) - viewContainer.getPaddingLeft());
		          layoutParams.topMargin = (int) (hueView.getTop() + 1
		                  - Math.floor(cursor.getMeasuredHeight() / 2) - viewContainer.getPaddingTop());
		          
		          cursor.setLayoutParams(layoutParams);
			
			for(int i=0; i < 16; i++)
			{
				// Multiplying i by 17 spaces the grays evenly from 0 up to 15 * 17 = 255.
				swatches[i].setBackgroundColor(Color.rgb(i*17, i*17, i*17));
				swatches[i].setTag(R.id.text1, Color.rgb(i*17, i*17, i*17));
			}
		}
	}
	
	/**
	 * Stores the hue without redrawing and leaves grayscale unchanged, so updateSwatches must run
	 * afterwards to move the cursor and recolor the swatches.
	 */
	final void setHue(final float hue)
	{
		hsv[0] = hue;
	}
	
	
	
}
