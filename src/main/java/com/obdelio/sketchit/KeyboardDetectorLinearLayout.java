/*
 * Linear layout that reports soft-keyboard changes to its listeners by comparing the height
 * offered in each measure pass with 75% of the display height. Below that counts as shown and at
 * or above as hidden, and keyboardState stops the same state from being reported twice in a row.
 */
package com.obdelio.sketchit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class KeyboardDetectorLinearLayout extends LinearLayout
{
	public interface KeyboardListener
	{
		void onKeyboardShown();
		void onKeyboardHidden();
	}
	
	/**
	 * Starts at -1 (unknown), so the first measure that has listeners reports a state; afterwards
	 * 1 means shown and 0 means hidden.
	 */
	private int keyboardState = -1;
	private ArrayList<KeyboardDetectorLinearLayout.KeyboardListener> keyboardListeners = new ArrayList<>();
	
	public KeyboardDetectorLinearLayout( Context context )
	{
		super( context );
	}
	
	public KeyboardDetectorLinearLayout( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	public KeyboardDetectorLinearLayout( Context context, AttributeSet attrs, int defStyleAttr )
	{
		super( context, attrs, defStyleAttr );
	}
	
	private void notifyKeyboardShown()
	{
		for( KeyboardDetectorLinearLayout.KeyboardListener listener : keyboardListeners )
		{
			listener.onKeyboardShown();
		}
	}
	
	private void notifyKeyboardHidden()
	{
		for( KeyboardDetectorLinearLayout.KeyboardListener listener : keyboardListeners )
		{
			listener.onKeyboardHidden();
		}
	}
	
	/**
	 * Listeners are kept in add order and run on the UI thread inside onMeasure.
	 */
	public void addKeyboardListener( KeyboardDetectorLinearLayout.KeyboardListener newListener )
	{
		keyboardListeners.add( newListener );
	}
	
	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		super.onMeasure( widthMeasureSpec, heightMeasureSpec );
		
		final int actualHeight = MeasureSpec.getSize( heightMeasureSpec );
		final int proposedHeight = getHeight();
		
		// The state only moves while listeners exist, so a late listener still hears the first
		// state.
		if( keyboardListeners.size() > 0 )
		{
			// A 1920-pixel display gives a threshold of 1440, so an offered height of 1000 reports
			// shown.
			if( actualHeight < getResources().getDisplayMetrics().heightPixels * 0.75 && keyboardState != 1 )
			{
				notifyKeyboardShown();
				keyboardState = 1;
			}
			else if( actualHeight >= getResources().getDisplayMetrics().heightPixels * 0.75 && keyboardState != 0 )
			{
				notifyKeyboardHidden();
				keyboardState = 0;
			}
		}
		
		super.onMeasure( widthMeasureSpec, heightMeasureSpec );
	}
}
