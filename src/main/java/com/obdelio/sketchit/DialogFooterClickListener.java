/*
 * Switches a fullscreen dialog to its last footer button. It recolours the four footer buttons,
 * resizes the last button's content view and shows it in place of the focused one, then sets the
 * title with that button's subtitle. All state is read from the shared FullscreenDialog.Builder,
 * and focusIndex is written back at the end.
 */
package com.obdelio.sketchit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

class DialogFooterClickListener implements View.OnClickListener
{
	/**
	 * Root of the dialog's layout; every lookup by id goes through this, not through the clicked
	 * view that onClick receives.
	 */
	final View view;
	final FullscreenDialog.Builder dialog;
	
	DialogFooterClickListener( FullscreenDialog.Builder _dialog, View _view )
	{
		dialog = _dialog;
		view = _view;
	}
	
	@Override
	public void onClick( final View view )
	{
		// The target is always the last button; with buttonCount 4 that is index 3.
		final int newId = dialog.buttonCount - 1;
		// Nothing happens when the last button is already focused or is disabled.
		if( dialog.focusIndex != newId && !dialog.buttonDisabled[newId] )
		{
			// With no filter every switch is allowed; otherwise the filter can veto it.
			if( dialog.filter == null || dialog.filter.accept( newId ) )
			{
				try
				{
					// Disabled buttons get the disabled drawable and the others the inactive one,
					// while the fourth is always marked active, in the dark or light set.
					if( SessionManager.getDialogStyle() == R.style.SketchItCustomDialogDark )
					{
						((LinearLayout)this.view).findViewById( R.id.footerbutton1 ).setBackgroundResource( dialog.buttonDisabled[0] ? R.drawable.dialog_footerbuttondisabled_dark : R.drawable.dialog_footerbuttoninactive_dark );
						((LinearLayout)this.view).findViewById( R.id.footerbutton2 ).setBackgroundResource( dialog.buttonDisabled[1] ? R.drawable.dialog_footerbuttondisabled_dark : R.drawable.dialog_footerbuttoninactive_dark );
						((LinearLayout)this.view).findViewById( R.id.footerbutton3 ).setBackgroundResource( dialog.buttonDisabled[2] ? R.drawable.dialog_footerbuttondisabled_dark : R.drawable.dialog_footerbuttoninactive_dark );
						((LinearLayout)this.view).findViewById( R.id.footerbutton4 ).setBackgroundResource( R.drawable.dialog_footerbuttonactive_dark );
					}
					else
					{
						((LinearLayout)this.view).findViewById( R.id.footerbutton1 ).setBackgroundResource( dialog.buttonDisabled[0] ? R.drawable.dialog_footerbuttondisabled : R.drawable.dialog_footerbuttoninactive );
						((LinearLayout)this.view).findViewById( R.id.footerbutton2 ).setBackgroundResource( dialog.buttonDisabled[1] ? R.drawable.dialog_footerbuttondisabled : R.drawable.dialog_footerbuttoninactive );
						((LinearLayout)this.view).findViewById( R.id.footerbutton3 ).setBackgroundResource( dialog.buttonDisabled[2] ? R.drawable.dialog_footerbuttondisabled : R.drawable.dialog_footerbuttoninactive );
						((LinearLayout)this.view).findViewById( R.id.footerbutton4 ).setBackgroundResource( R.drawable.dialog_footerbuttonactive );
					}
					final ViewGroup.LayoutParams lp = this.view.findViewById( dialog.buttonIds[newId] ).getLayoutParams();
					// Each side is the larger of the reference view's current size and the
					// minimum, so a reference height of 0 before layout falls back to minHeight.
					lp.height = Math.max( this.view.findViewById( dialog.heightViewId ).getHeight(), dialog.minHeight );
					lp.width = Math.max( this.view.findViewById( dialog.widthViewId ).getWidth(), dialog.minWidth );
					this.view.findViewById( dialog.buttonIds[newId] ).setLayoutParams( lp );
					// The old view is hidden before the new one is shown, so only one content view
					// is visible.
					this.view.findViewById( dialog.buttonIds[dialog.focusIndex] ).setVisibility( View.GONE );
					this.view.findViewById( dialog.buttonIds[newId] ).setVisibility( View.VISIBLE );
					// A non-empty subtitle gives "title - subtitle", or the subtitle alone if the
					// title is empty.
					if( dialog.buttonSubtitles[newId] != null && dialog.buttonSubtitles[newId].length() > 0 )
					{
						if( dialog.title.length() > 0 )
						{
							((TextView)this.view.findViewById( R.id.title )).setText( dialog.title + " - " + dialog.buttonSubtitles[newId] );
						}
						else
						{
							((TextView)this.view.findViewById( R.id.title )).setText( dialog.buttonSubtitles[newId] );
						}
					}
					else
					{
						((TextView)this.view.findViewById( R.id.title )).setText( dialog.title );
					}
				}
				catch( final Exception e )
				{
					e.printStackTrace();
				}
				// This runs even after a caught exception, so the next click sees the new focus.
				dialog.focusIndex = newId;
			}
		}
	}
}
