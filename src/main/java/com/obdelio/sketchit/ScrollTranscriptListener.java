/*
 * Turns auto-scrolling of a list on while the user is at its end and off otherwise. New rows then
 * pull the view down only when the last row is already showing.
 */
package com.obdelio.sketchit;

import android.widget.AbsListView;

class ScrollTranscriptListener implements AbsListView.OnScrollListener
{
	final GameScreen screen;
	
	ScrollTranscriptListener(final GameScreen screen)
	{
		this.screen = screen;
	}
	
	
	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount)
	{
		//keep auto-scrolling while the list is empty, fully visible or scrolled to its end
		if((visibleItemCount == 0) || (visibleItemCount == totalItemCount) || ((firstVisibleItem + visibleItemCount) == totalItemCount))
		{
			// The current mode is checked first so that setTranscriptMode is called only on a
			// change, not on every scroll callback.
			if(view.getTranscriptMode() != AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL)
			{
				view.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			}
		}
		else
		{
			if(view.getTranscriptMode() != AbsListView.TRANSCRIPT_MODE_DISABLED)
			{
				view.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
			}
		}
	}
	
	
	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState)
	{
	}
}
