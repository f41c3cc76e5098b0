/*
 * Keeps a list following new rows only while its last row is visible. Each scroll callback
 * switches the transcript mode to always-scroll when the list is empty or shows its end, and
 * disables it otherwise, so new rows do not move a user who is reading older ones.
 */
package com.obdelio.sketchit;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class TranscriptScrollListener2 implements OnScrollListener {

	final GameScreen screen;

	TranscriptScrollListener2(GameScreen gamescreen) {
		screen = gamescreen;
	}

	/**
	 * Example: 20 items with the first visible at 15 and 5 visible gives 15 + 5 = 20, so the list
	 * keeps auto-scrolling; with the first visible at 10 it stops.
	 */
	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		// Auto-scroll only while the end of the list is visible
		if(visibleItemCount == 0 || (visibleItemCount == totalItemCount || firstVisibleItem + visibleItemCount == totalItemCount)) {
			// The current mode is checked first, so the setter runs only when the mode actually
			// changes.
			if(absListView.getTranscriptMode() != AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL)
				absListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		} else if(absListView.getTranscriptMode() != AbsListView.TRANSCRIPT_MODE_DISABLED)
			absListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
		
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		
	}
	
}
