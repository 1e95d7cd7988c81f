/*
 * Shows a full-screen, untitled pager of two fragments and exposes a method that moves the pager
 * to a given page.
 */
package com.oblarel.hmcb;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.oblarel.hmcb.welcomeScreenFragments.Tab1Fragment;
import com.oblarel.hmcb.welcomeScreenFragments.Tab2Fragment;

/**
 * The launcher: a pager over the two welcome pages, Tab1Fragment then Tab2Fragment.
 */
public class WelcomeScreen extends FragmentActivity {
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, since Android refuses window features once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐去标题栏
		setContentView(R.layout.activity_welcome);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// FragmentPagerAdapter keeps the fragments it creates in the fragment manager, so getItem
		// runs only for a position with no fragment yet: position 0 gives Tab1Fragment and any
		// other position gives Tab2Fragment.
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				if (position == 0) {
					return new Tab1Fragment();
				}
				return new Tab2Fragment();
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		mViewPager.setCurrentItem(item, smoothScroll);
	}
}
