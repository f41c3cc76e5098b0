/*
 * A horizontally scrolling view whose single child is a LinearLayout filling the parent. Each
 * constructor builds that child the same way through initialize.
 */
package com.obdelio.sketchit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class TabManager extends HorizontalScrollView {
    /**
     * Integer.MIN_VALUE marks no tab selected, the same sentinel TabPagerController uses.
     */
    private int selectedTab = Integer.MIN_VALUE;
    private LinearLayout contentLayout;
    private ArrayList<Object> tabs = new ArrayList<Object>();
    private TabManagerListener listener = null;
    
    
    private void initialize (Context context) {
        contentLayout = new LinearLayout(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(params);
        
        // A HorizontalScrollView accepts only one direct child, so initialize must run exactly
        // once per instance, which each constructor ensures.
        this.addView(contentLayout);
    }
    
    public interface TabManagerListener {
        
    }
    
    public TabManager (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public TabManager (Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public TabManager (Context context) {
        super(context);
        initialize(context);
    }
}
