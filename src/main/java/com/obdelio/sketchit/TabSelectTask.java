/*
 * Runnable posted by TabPageChangeListener that moves the pager to the given tab's position, read
 * when it runs rather than when it was posted.
 */
package com.obdelio.sketchit;

import com.google.android.material.tabs.TabLayout;

class TabSelectTask extends java.lang.Object implements java.lang.Runnable {
    
    final TabPageChangeListener owner;
    final TabLayout.Tab tab;

    TabSelectTask (TabPageChangeListener owner, TabLayout.Tab tab) {
        super();
        this.owner = owner;
        this.tab = tab;
    }

    public void run () {
        owner.tabs.pager.setCurrentItem(this.tab.getPosition());
    }
}
