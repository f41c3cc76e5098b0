package com.obdelio.sketchit;

import com.google.android.material.tabs.TabLayout;
import com.obdelio.engine.polaris2d.Audio;

/**
 * A fixed item acts like a button, also when it is the selected tab (the only item of a page, as
 * the Chat page's "+" before any room is joined): tapping it again reports the item selection,
 * which the pager, whose page does not change, does not.
 */
class TabReselectListener extends java.lang.Object implements TabLayout.OnTabSelectedListener {

    final TabPagerController tabs;

    TabReselectListener (TabPagerController tabs) {
        super();
        this.tabs = tabs;
    }

    /**
     * Plain selection and unselection are left to the pager.
     */
    public void onTabSelected (TabLayout.Tab tab) {
    }

    public void onTabUnselected (TabLayout.Tab tab) {
    }

    public void onTabReselected (TabLayout.Tab tab) {
        // Reselections made while the tabs are rebuilt are not taps.
        if (tabs.updating || tabs.listener == null)
            return;
        // The tab's position indexes the selected page's items, so the tabs must be in the same
        // order as the items.
        TabPagerController.TabItem item = tabs.pages.get(tabs.selectedPage).items.get(tab.getPosition());
        // A non-selectable item is ignored, without a click sound.
        if (item.selectable) {
            Audio.playVariation(R.raw.click);
            tabs.listener.onItemSelected(tabs.pages.get(tabs.selectedPage), item);
        }
    }
}
