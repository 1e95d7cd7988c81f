/*
 * Abstract data source for a HorizontalScrollMenu: subclasses supply menu titles, content views
 * and a page-change hook, and notifyDataSetChanged hands this adapter back to the menu it was
 * attached to.
 */
package com.oblarel.hmcb.HorizontalScrollMenu;

import android.view.View;

import java.util.List;

public abstract class BaseAdapter {

    private HorizontalScrollMenu mHorizontalScrollMenu;

    public void setHorizontalScrollMenu(HorizontalScrollMenu horizontalScrollMenu){
        mHorizontalScrollMenu = horizontalScrollMenu;
    }

    /**
     * setHorizontalScrollMenu must be called first, or this throws a NullPointerException.
     */
    public void notifyDataSetChanged(){
        mHorizontalScrollMenu.notifyDataSetChanged(this);
    }

    public abstract List<String> getMenuItems();

    public abstract List<View> getContentViews();

    public abstract void onPageChanged(int position, boolean isAutoScroll);
}
