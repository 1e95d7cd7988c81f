/*
 * A ViewPager whose swipe paging can be switched off with setSwiped. While mSwiped is false it
 * neither intercepts nor handles touches itself, so the user cannot drag between pages.
 */
package com.oblarel.hmcb.HorizontalScrollMenu;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {


    private boolean mSwiped = true;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyViewPager(Context context) {
        this(context, null);
    }


    public void setSwiped(boolean isSwiped){
        mSwiped = isSwiped;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(mSwiped){
            return super.onInterceptTouchEvent(ev);
        }

        // Returning false leaves every touch to the child views instead of the pager.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(mSwiped){
            return super.onTouchEvent(ev);
        }
        // Returning true marks the event as handled here, yet the pager does not scroll.
        return true;
    }
}
