/*
 * Drawer layout that infers soft-keyboard visibility from the height offered to it in each measure
 * pass and tells registered listeners when that changes. A height below 75% of the display height
 * counts as shown, and a height at or above it as hidden. keyboardState remembers the last
 * reported state, so each change is reported once.
 */
package com.obdelio.sketchit;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;

public class KeyboardDetectorDrawerLayout extends DrawerLayout
{
	public interface KeyboardListener
	{
		void onKeyboardShown();
		void onKeyboardHidden();
	}
	
	/**
	 * -1 means nothing has been reported yet, so the first measure with listeners always fires one
	 * callback; 1 is shown and 0 is hidden.
	 */
	private int keyboardState = -1;
	private ArrayList<KeyboardDetectorDrawerLayout.KeyboardListener> keyboardListeners = new ArrayList<KeyboardDetectorDrawerLayout.KeyboardListener>();
	
	public KeyboardDetectorDrawerLayout( Context context )
	{
		super( context );
	}
	
	public KeyboardDetectorDrawerLayout( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	public KeyboardDetectorDrawerLayout( Context context, AttributeSet attrs, int defStyleAttr )
	{
		super( context, attrs, defStyleAttr );
	}
	
	private void notifyKeyboardShown()
	{
		for( KeyboardDetectorDrawerLayout.KeyboardListener listener : keyboardListeners )
		{
			listener.onKeyboardShown();
		}
	}
	
	private void notifyKeyboardHidden()
	{
		for( KeyboardDetectorDrawerLayout.KeyboardListener listener : keyboardListeners )
		{
			listener.onKeyboardHidden();
		}
	}
	
	/**
	 * Listeners are called in the order they were added, on the UI thread during measure; adding
	 * one twice makes it fire twice.
	 */
	public void addKeyboardListener( KeyboardDetectorDrawerLayout.KeyboardListener newListener )
	{
		keyboardListeners.add( newListener );
	}
	
	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		super.onMeasure( widthMeasureSpec, heightMeasureSpec );
		
		final int actualHeight = MeasureSpec.getSize( heightMeasureSpec );
		final int proposedHeight = getHeight();
		
		// With no listeners the state stays unchanged, so the first listener added still gets an
		// initial callback.
		if( keyboardListeners.size() > 0 )
		{
			// On a 2000-pixel display the threshold is 1500, so a spec of 1100 reports shown and a
			// spec of 1600 reports hidden.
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
