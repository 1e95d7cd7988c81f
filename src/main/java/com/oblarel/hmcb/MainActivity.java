/*
 * Main tabbed screen: a TabHost holds five tabs, each an Intent for an activity (home, news, me,
 * trending, search), and a RadioGroup of five buttons picks the visible tab. onCreate applies a
 * bundled font to the buttons, halves each button's top icon, registers the tabs under string tags
 * and selects the first. It also stores itself in Constants.mMainActiviy. onCheckedChanged maps
 * each checked button id to a tab tag, so the ids and the tags must stay in step for switching to
 * work.
 */
package com.oblarel.hmcb;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;

public class MainActivity extends TabActivity implements
		OnCheckedChangeListener {

	private TabHost tabhost;
	private Intent iHome;
	private Intent iNews;
	private Intent iMe;
	private Intent iTrending;
	private Intent iSearch;
	private RadioButton radio_button0, radio_button1, radio_button2,radio_button3,radio_button4;

	private Typeface mTypeface;
	/**
	 * Public field whose change listener is this activity, registered in onCreate.
	 */
	public RadioGroup mainTab;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_main);
		// Loaded once from assets and shared by all five buttons; createFromAsset throws when the
		// font file is absent.
		mTypeface = Typeface.createFromAsset(getAssets(), "fonts/yahei.ttf");
		mainTab = (RadioGroup) findViewById(R.id.main_tab);
		// Registered before radio_button0.setChecked(true) below, so that call also runs
		// onCheckedChanged and selects "iHome".
		mainTab.setOnCheckedChangeListener(this);
		tabhost = getTabHost();

		radio_button0 = (RadioButton) findViewById(R.id.radio_button0);
		radio_button1 = (RadioButton) findViewById(R.id.radio_button1);
		radio_button2 = (RadioButton) findViewById(R.id.radio_button2);
		radio_button3 = (RadioButton) findViewById(R.id.radio_button3);
		radio_button4 = (RadioButton) findViewById(R.id.radio_button4);

		radio_button0.setTypeface(mTypeface);
		radio_button1.setTypeface(mTypeface);
		radio_button2.setTypeface(mTypeface);
		radio_button3.setTypeface(mTypeface);
		radio_button4.setTypeface(mTypeface);

		// getCompoundDrawables returns left, top, right, bottom, so index 1 is the top icon, and
		// each button needs one. The new bounds keep left and top and set right and bottom to half
		// the width and height. For example, (0,0,96,96) becomes (0,0,48,48), but (10,10,106,106)
		// becomes (10,10,48,48), because right is width/2 and not left+width/2.
		Drawable[] drawables= radio_button0.getCompoundDrawables();
		drawables[1].setBounds(drawables[1].getBounds().left,drawables[1].getBounds().top, drawables[1].getBounds().width()/2,drawables[1].getBounds().height()/2);
		radio_button0.setCompoundDrawables(drawables[0],drawables[1],drawables[2],drawables[3]);

		// The same halving is repeated for each of the other four buttons.
		drawables= radio_button1.getCompoundDrawables();
		drawables[1].setBounds(drawables[1].getBounds().left,drawables[1].getBounds().top, drawables[1].getBounds().width()/2,drawables[1].getBounds().height()/2);
		radio_button1.setCompoundDrawables(drawables[0],drawables[1],drawables[2],drawables[3]);

		drawables= radio_button2.getCompoundDrawables();
		drawables[1].setBounds(drawables[1].getBounds().left,drawables[1].getBounds().top, drawables[1].getBounds().width()/2,drawables[1].getBounds().height()/2);
		radio_button2.setCompoundDrawables(drawables[0],drawables[1],drawables[2],drawables[3]);

		drawables= radio_button3.getCompoundDrawables();
		drawables[1].setBounds(drawables[1].getBounds().left,drawables[1].getBounds().top, drawables[1].getBounds().width()/2,drawables[1].getBounds().height()/2);
		radio_button3.setCompoundDrawables(drawables[0],drawables[1],drawables[2],drawables[3]);

		drawables= radio_button4.getCompoundDrawables();
		drawables[1].setBounds(drawables[1].getBounds().left,drawables[1].getBounds().top, drawables[1].getBounds().width()/2,drawables[1].getBounds().height()/2);
		radio_button4.setCompoundDrawables(drawables[0],drawables[1],drawables[2],drawables[3]);

		iHome = new Intent(this, HmHomeActivity.class);
		// Each tag string given here is the key that onCheckedChanged passes to
		// setCurrentTabByTag; renaming one means changing both places.
		tabhost.addTab(tabhost.newTabSpec("iHome")
				.setIndicator(getResources().getString(R.string.homepage),
						ResourcesCompat.getDrawable(getResources(),R.drawable.tab_home_btn,null))
				.setContent(iHome));
		iNews = new Intent(this, NewsActivity.class);
		tabhost.addTab(tabhost.newTabSpec("iNews")
				.setIndicator(getResources().getString(R.string.news),
						ResourcesCompat.getDrawable(getResources(),R.drawable.tab_news_btn,null))
				.setContent(iNews));
		iMe = new Intent(this, MeActivity.class);
		tabhost.addTab(tabhost
				.newTabSpec("iMe")
				.setIndicator(getResources().getString(R.string.me),
						ResourcesCompat.getDrawable(getResources(),R.drawable.tab_me_btn,null))
				.setContent(iMe));
		iTrending = new Intent(this, TrendingActivity.class);
		tabhost.addTab(tabhost.newTabSpec("iTrending")
				.setIndicator(getResources().getString(R.string.vip),
						ResourcesCompat.getDrawable(getResources(),R.drawable.tab_trending_btn,null))
				.setContent(iTrending));
		iSearch = new Intent(this, SearchActivity.class);
		tabhost.addTab(tabhost.newTabSpec("iSearch")
				.setIndicator(getResources().getString(R.string.search),
						ResourcesCompat.getDrawable(getResources(),R.drawable.tab_search_btn,null))
				.setContent(iSearch));

		// Tab 0 is "iHome", the first one added.
		tabhost.setCurrentTab(0);
		radio_button0.setChecked(true);
		// Publishes this activity through a static field for other classes to reach.
		Constants.mMainActiviy = this;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids other than the five buttons leave the current tab unchanged.
		switch (checkedId) {
		case R.id.radio_button0:
			tabhost.setCurrentTabByTag("iHome");
			break;
		case R.id.radio_button1:
			tabhost.setCurrentTabByTag("iNews");
			break;
		case R.id.radio_button2:
			tabhost.setCurrentTabByTag("iMe");
			break;
		case R.id.radio_button3:
			tabhost.setCurrentTabByTag("iTrending");
			break;
		case R.id.radio_button4:
			tabhost.setCurrentTabByTag("iSearch");
			break;
		}
	}

}
