/*
 * Turns ViewPager page selections into tab state for a TabPagerController. When a listener is set,
 * a tap on a fixed (selectable) item is reported through onItemSelected. If the page's stored
 * selection is a normal item at another position, the pager is also switched back to it after 500
 * ms. Any other selection is stored as the page's selected index and reported through
 * onPageChanged. Selections that arrive while the controller is updating are ignored.
 */
package com.obdelio.sketchit;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obdelio.engine.polaris2d.Audio;

class TabPageChangeListener extends java.lang.Object implements ViewPager.OnPageChangeListener {
    
    final TabPagerController tabs;
    final ViewPager pager;

    TabPageChangeListener (TabPagerController tabs, ViewPager pager) {
        super();
        this.tabs = tabs;
        this.pager = pager;
    }

    public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected (int position) {
        // Swallows the one selection caused by the delayed switch back, so restoring the old tab
        // neither stores it nor notifies again.
        if(tabs.suppressSelection) {
            tabs.suppressSelection = false;
            return;
        }
        Audio.playVariation(R.raw.click);
        if(tabs.pages.get(tabs.selectedPage).items.get(position).selectable && tabs.listener != null && !tabs.updating) {
            // Fixed items don't keep the selection: switch back to the previously selected tab
            if(tabs.tabLayout.getTabCount() > (tabs.pages.get(tabs.selectedPage).getSelectedIndex() == Integer.MIN_VALUE ? 0 : tabs.pages.get(tabs.selectedPage).getSelectedIndex()) && (tabs.pages.get(tabs.selectedPage).getSelectedIndex() == Integer.MIN_VALUE ? 0 : tabs.pages.get(tabs.selectedPage).getSelectedIndex()) != position && !tabs.pages.get(tabs.selectedPage).items.get(tabs.pages.get(tabs.selectedPage).getSelectedIndex() == Integer.MIN_VALUE ? 0 : tabs.pages.get(tabs.selectedPage).getSelectedIndex()).selectable) {
                TabLayout.Tab previousTab = tabs.tabLayout.getTabAt(tabs.pages.get(tabs.selectedPage).getSelectedIndex() == Integer.MIN_VALUE ? 0 : tabs.pages.get(tabs.selectedPage).getSelectedIndex());
                // Set before scheduling, because TabSelectTask's setCurrentItem calls back into
                // onPageSelected later and that call must be skipped.
                tabs.suppressSelection = true;
                if(previousTab != null)
                    pager.postDelayed(new TabSelectTask(this, previousTab), 500L);
            }
            tabs.listener.onItemSelected(tabs.pages.get(tabs.selectedPage), tabs.pages.get(tabs.selectedPage).items.get(position));
        } else if(!tabs.updating) {
            tabs.pages.get(tabs.selectedPage).setSelectedIndex(position);
            if(tabs.listener != null)
                tabs.listener.onPageChanged(tabs.pages.get(tabs.selectedPage));
        }
    }

    public void onPageScrollStateChanged (int state) {
    }
}
