/*
 * Drives a TabLayout bound to a ViewPager from a map of pages, each a list of tab items; only the
 * page in selectedPage is shown. The inner adapter reports that page's items as the pager's count
 * and titles. Switching pages or editing items therefore just rebuilds the tabs through
 * updateTabs. The item and selection methods edit their page, and only when it is the current page
 * do they rebuild and, for selection changes, notify the TabSelectionListener.
 * TabPageChangeListener maps pager selections back into page state, and uses updating and
 * suppressSelection to ignore selections the controller causes itself.
 */
package com.obdelio.sketchit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class TabPagerController {
    ViewPager pager;
    TabLayout tabLayout;
    /**
     * Integer.MIN_VALUE means no page has been chosen, so the adapter reports no tabs. updateTabs
     * and getTitle need this to name an added page.
     */
    int selectedPage = Integer.MIN_VALUE;
    HashMap<Integer, TabPage> pages = new HashMap<Integer, TabPage>();
    private TabPagerAdapter adapter;
    TabSelectionListener listener = null;
    /**
     * True while updateTabs rebuilds the tabs, so selection events fired by the rebuild are not
     * taken as user choices.
     */
    protected boolean updating = false;
    /**
     * Set just before a delayed switch back to an earlier tab. The next onPageSelected clears it
     * and returns without acting.
     */
    protected boolean suppressSelection = false;

    private class TabPagerAdapter extends PagerAdapter {
        /**
         * Builds each title from the item at that position on the current page. With no page
         * chosen, the title is empty.
         */
        public CharSequence getPageTitle(int position) {
            if (selectedPage != Integer.MIN_VALUE && pages.get(selectedPage).getItems().get(position).highlighted) {
                // A highlighted item (new messages in a room that is not selected) shows its title in red.
                SpannableString title = new SpannableString(pages.get(selectedPage).getItems().get(position).getText());
                title.setSpan(new ForegroundColorSpan(Color.RED), 0, title.length(), 0);
                return title;
            }
            return ((selectedPage != Integer.MIN_VALUE) ? ((pages.get(selectedPage).getItems().get(position)).getText()) : "");
        }
        
        public Object instantiateItem(ViewGroup container, int position) {
            return null;
        }
        
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        public int getCount() {
            // The tab count equals the current page's item count, so notifyDataSetChanged after an
            // add or a remove changes the number of tabs.
            return (selectedPage != Integer.MIN_VALUE) ? pages.get(selectedPage).getItems().size() : 0;
        }
    }

    public interface TabSelectionListener {
        void onPageChanged(TabPagerController.TabPage page);
        boolean onItemSelected(TabPagerController.TabPage page, TabPagerController.TabItem item);
    };
    
    class TabPage {
        ArrayList<TabItem> items = new ArrayList<TabItem>();
        private int id;
        private String title;
        private int selectedIndex;
        
        public TabPage(int id, String title) {
            this.id = id;
            this.title = title;
            this.items = new ArrayList<TabItem>();
            this.selectedIndex = Integer.MIN_VALUE;
        }
        
        public ArrayList<TabItem> getItems() {
            return items;
        }
        
        public int getSelectedId() {
            if(selectedIndex == Integer.MIN_VALUE)
                return Integer.MIN_VALUE;
            else
                return items.get(selectedIndex).getId();
        }
        
        public int getSelectedIndex() {
            return selectedIndex;
        }
        
        public int getId() {
            return id;
        }
        
        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }
        
        /**
         * Scans every item and keeps the last match. For ids [3, 5, 3], selectById(3) leaves index
         * 2; with no match, the selection becomes empty.
         */
        public void selectById(int id) {
            selectedIndex = Integer.MIN_VALUE;
            for(int i = 0; i < items.size(); i++) {
                if(items.get(i).getId() == id)
                    selectedIndex = i;
            }
        }
    }
    
    class TabItem {
        private String text;
        public Object data;
        private int id;
        boolean selectable = false;
        private boolean pinned = false;
        boolean highlighted = false;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
        
        public int getId() {
            return id;
        }

        public void setData(Object data) {
            this.data = data;
        }
    }
    
    public void addItem(int pageId, int id, String title, Object obj) {
        TabItem item = new TabItem();
        item.setText(title);
        item.id = id;
        item.setData(obj);
        pages.get(pageId).getItems().add(item);
        if(pageId == selectedPage)
            updateTabs();
    }
    
    /**
     * Same as addItem, but marks the item selectable. When a listener is set, taps on it are then
     * reported through onItemSelected instead of being stored as the page selection.
     */
    public void addFixedItem(int pageId, int id, String title, Object obj) {
        TabItem item = new TabItem();
        item.setText(title);
        item.id = id;
        item.setData(obj);
        item.selectable = true;
        pages.get(pageId).getItems().add(item);
        if(pageId == selectedPage)
            updateTabs();
    }
    
    /**
     * Removes every item with this id from the page. The selection stays on the item that was
     * selected before, or becomes empty when that item was removed.
     */
    public void removeItem(int pageId, int id) {
        TabPage page = pages.get(pageId);
        // The selection is remembered by id rather than index, because removals shift indices. For
        // ids [1, 2, 3] with 3 selected, removing 1 moves it from index 2 to 1, and selectById
        // finds it there.
        int selectedId = page.getSelectedId();
        // Walks backwards, so a removal never shifts an item that is still to be checked.
        for (int i = page.getItems().size() - 1; i >= 0; i--) {
            if (page.getItems().get(i).getId() == id)
                page.getItems().remove(i);
        }
        page.selectById(selectedId);
        if (pageId == selectedPage) {
            updateTabs();
            if (listener != null)
                listener.onPageChanged(page);
        }
    }

    public void setItemHighlighted(int pageId, int id, boolean highlighted) {
        for (TabItem item : pages.get(pageId).getItems()) {
            if (item.getId() == id)
                item.highlighted = highlighted;
        }
        if (pageId == selectedPage)
            updateTabs();
    }

    public void addPage(int id, String title) {
        pages.put(id, new TabPage(id, title));
    }
    
    public int getCurrentPage() {
        return (selectedPage != Integer.MIN_VALUE) ? pages.get(selectedPage).id : Integer.MIN_VALUE;
    }
    
    public int getSelectedId(int page) {
        return pages.get(page).getSelectedId();
    }
    
    public String getTitle() {
        return pages.get(getCurrentPage()).title;
    }
    
    public void onPageUpdate(int page, int id, boolean added) {};
    
    /**
     * Ignores both arguments, rebuilds the current page's tabs and always returns false.
     */
    public boolean refresh(int page, int selectedId) {
        updateTabs();
        return false;
    }
    
    /**
     * Notifies the listener directly, because the onPageSelected fired by the rebuild is ignored
     * while updating is true.
     */
    public void selectItemById(int pageId, int id) {
        pages.get(pageId).selectById(id);
        if(pageId == selectedPage) {
            updateTabs();
            if(listener != null)
                listener.onPageChanged(pages.get(selectedPage));
        }
    }
    
    public void setSelectedIndex(int pageId, int selectedIndex) {
        pages.get(pageId).setSelectedIndex(selectedIndex);
        if(pageId == selectedPage) {
            updateTabs();
            if(listener != null)
                listener.onPageChanged(pages.get(selectedPage));
        }
    }
    
    /**
     * Always rebuilds the tabs, but tells the listener only when the page id actually changes.
     */
    public void setCurrentPage(int page) {
        int lastSelectedPage = this.selectedPage;
        this.selectedPage = page;
        updateTabs();
        if(lastSelectedPage != this.selectedPage) {
            if(listener != null)
                listener.onPageChanged(pages.get(selectedPage));
        }
    }
    
    /**
     * Treats the TabLayout's first child as the strip that holds one view group per tab, and sets
     * the shared font on each TextView inside each tab.
     */
    private void applyTypeface() {
        ViewGroup tabsContainer = (ViewGroup)tabLayout.getChildAt(0);
        int tabsContainerChildCount = tabsContainer.getChildCount();

        for (int i = 0; i < tabsContainerChildCount; i++) {
            ViewGroup tabViewContainer = (ViewGroup)tabsContainer.getChildAt(i);
            int tabViewContainerChildCount = tabViewContainer.getChildCount();
                
            for(int j = 0; j < tabViewContainerChildCount; j++) {
                View tabViewChild = tabViewContainer.getChildAt(j);
                if(tabViewChild instanceof TextView) {
                    ((TextView)tabViewChild).setTypeface(SessionManager.getPurisaFont(), Typeface.NORMAL);
                }
            }
        }
    }
    
    /**
     * The order matters. notifyDataSetChanged refreshes the count and titles, and
     * setupWithViewPager recreates the tab views, which then need the font again. Only after that
     * is the stored selection shown, with Integer.MIN_VALUE falling back to tab 0.
     */
    protected void updateTabs() {
        updating = true;
        adapter.notifyDataSetChanged();
        tabLayout.setupWithViewPager(pager);
        applyTypeface();
        TabLayout.Tab tab = tabLayout.getTabAt(pages.get(selectedPage).getSelectedIndex() == Integer.MIN_VALUE ? 0 : pages.get(selectedPage).getSelectedIndex());
        // getTabAt returns null past the tab count, for example on an empty page, and then nothing
        // is selected.
        if(tab != null)
            tab.select();
        applyTypeface();
        updating = false;
    }
    
    /**
     * The adapter goes onto the pager before setupWithViewPager, so the TabLayout has titles to
     * read.
     */
    private void setup(Context context, ViewPager pager, TabLayout tabLayout) {
        adapter = new TabPagerAdapter();
        this.pager = pager;
        this.pager.setAdapter(adapter);
        this.tabLayout = tabLayout;
        this.tabLayout.setupWithViewPager(this.pager);
        
        this.pager.addOnPageChangeListener(new TabPageChangeListener(this, pager));
        this.tabLayout.addOnTabSelectedListener(new TabReselectListener(this));
    }
    
    public void setListener(TabSelectionListener listener) {
        this.listener = listener;
    }
    
    /**
     * Starts with no pages, no current page and no listener. Callers add pages and call
     * setCurrentPage before any tabs appear.
     */
    public TabPagerController(Context context, ViewPager pager, TabLayout tabLayout) {
        setup(context, pager, tabLayout);
    }
}
