/*
 * Builds a vertical layout with a scrollable row of title TextViews above a MyViewPager of the
 * adapter's content views, and keeps the two in step. Tapping a title sets the pager's page. Every
 * page change, from a tap or a swipe, selects and centres the matching title and calls the
 * adapter's onPageChanged with whether that page had been shown before. setAdapter registers this
 * menu with the adapter and builds both parts; notifyDataSetChanged rebuilds them from the
 * adapter's current lists. A flag per content view records which pages have been shown and is
 * reset on each rebuild.
 */
package com.oblarel.hmcb.HorizontalScrollMenu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the adapter's menu titles over a MyViewPager of its content views. Tapping a title or
 * swiping shows that page and tells the adapter, with whether the page was shown before.
 */
public class HorizontalScrollMenu extends LinearLayout {

    private HorizontalScrollView mScrollView;
    private LinearLayout mMenuLayout;
    private MyViewPager mViewPager;
    private BaseAdapter mAdapter;
    private List<TextView> mTitleViews = new ArrayList<TextView>();
    /**
     * Holds one flag per content view, true once its page has been shown; it starts empty, so no
     * index is valid before the first build.
     */
    private boolean[] mVisited = new boolean[0];

    public HorizontalScrollMenu(Context context) {
        this(context, null);
    }

    public HorizontalScrollMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        mScrollView = new HorizontalScrollView(context);
        mScrollView.setHorizontalScrollBarEnabled(false);
        mMenuLayout = new LinearLayout(context);
        mMenuLayout.setOrientation(HORIZONTAL);
        mScrollView.addView(mMenuLayout);
        addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mViewPager = new MyViewPager(context);
        // Page changes reach the menu only through this listener, so title selection and the
        // adapter's callback both follow from it.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTitle(position);
                // The old flag is read before it is set, so the adapter sees false only on the
                // first visit to each page.
                boolean visitedBefore = mVisited[position];
                mVisited[position] = true;
                mAdapter.onPageChanged(position, visitedBefore);
            }
        });
        // Zero height with weight 1 makes the pager fill whatever height is left under the title
        // row.
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setAdapter(BaseAdapter adapter) {
        // The adapter is told about this menu before initView reads its lists.
        adapter.setHorizontalScrollMenu(this);
        initView(adapter);
    }

    public void notifyDataSetChanged(BaseAdapter adapter) {
        initView(adapter);
    }

    public void setSwiped(boolean isSwiped) {
        mViewPager.setSwiped(isSwiped);
    }

    private void initView(BaseAdapter adapter) {
        mAdapter = adapter;
        List<String> items = adapter.getMenuItems();
        // getContentViews loads the first page, so page 0 counts as shown.
        List<View> views = adapter.getContentViews();

        // Old titles are removed first so that a rebuild does not append a second row.
        mMenuLayout.removeAllViews();
        mTitleViews.clear();
        // Selected titles get the first colour and all others the second, because the empty state
        // set matches any title that is not selected.
        ColorStateList titleColors = new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{0xFFE53935, 0xFF333333});
        // Converts 12 dp to pixels using the screen density; for example, a density of 2.0 gives
        // 24 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView title = new TextView(getContext());
            title.setText(items.get(i));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setTextColor(titleColors);
            title.setGravity(Gravity.CENTER);
            title.setPadding(padding, padding, padding, padding);
            // position is a final copy of i, so each listener keeps its own index.
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mMenuLayout.addView(title);
            mTitleViews.add(title);
        }

        // The size check stops an empty adapter from indexing into a zero-length array.
        mVisited = new boolean[views.size()];
        if (views.size() > 0) {
            mVisited[0] = true;
        }
        mViewPager.setAdapter(new ContentAdapter(views));
        // Highlights the first title to match the pager, which shows page 0 after it gets a new
        // adapter.
        selectTitle(0);
    }

    private void selectTitle(int position) {
        for (int i = 0; i < mTitleViews.size(); i++) {
            // Only the title at position is marked selected; the rest switch to the unselected
            // colour.
            mTitleViews.get(i).setSelected(i == position);
        }
        // Skips scrolling when the page has no matching title.
        if (position < mTitleViews.size()) {
            TextView title = mTitleViews.get(position);
            // Scrolls so the title's centre lines up with the row's centre. A title at left 500
            // and width 100 in a 400 px row gives 500 - (400 - 100) / 2 = 350;
            // HorizontalScrollView clamps targets outside its range.
            mScrollView.smoothScrollTo(title.getLeft() - (mScrollView.getWidth() - title.getWidth()) / 2, 0);
        }
    }

    /**
     * Serves the given views as pages in list order. Each view is also its page's key, so
     * isViewFromObject compares by identity.
     */
    private static class ContentAdapter extends PagerAdapter {
        private List<View> mViews;

        ContentAdapter(List<View> views) {
            mViews = views;
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Adds the stored view rather than inflating a new one, so the same view returns each time
         * its page is shown.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view only from the pager; the list keeps it for when the page is
            // instantiated again.
            container.removeView((View) object);
        }
    }
}
