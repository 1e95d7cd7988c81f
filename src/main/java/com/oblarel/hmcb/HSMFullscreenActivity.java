/*
 * Hosts a title-less, portrait screen whose top menu entries come from a server request and whose
 * pages are WebViews swiped horizontally, with a five-tab bottom bar for home, notify, me, share
 * and search. onCreate starts the menu request, and its success callback fills parallel name and
 * URL lists and builds the HorizontalScrollMenu. The menu's adapter inflates one page per entry
 * and rebinds mWebView, mSwipeRefreshLayout and customViewContainer to the visible page, then runs
 * doWebViewSetup on it. Sharing, searching, back navigation and the JavaScript bridge all act on
 * whichever WebView is bound at that moment. The tab highlight is tracked in mLastSelected and
 * mCurrentSelected, which the popup dismiss handlers and the search result use to restore the tab
 * that was active before share or search.
 */
package com.oblarel.hmcb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.oblarel.hmcb.HorizontalScrollMenu.BaseAdapter;
import com.oblarel.hmcb.HorizontalScrollMenu.HorizontalScrollMenu;
import com.oblarel.hmcb.server.listeners.JsonArrayRequestCallback;
import com.oblarel.hmcb.server.processors.GetMenuItemsProcessor;
import com.oblarel.hmcb.volley.Volley;
import com.jockeyjs.Jockey;
import com.jockeyjs.JockeyImpl;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HSMFullscreenActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Replaced on every doWebViewSetup by the default Jockey instance and configured on the
	 * WebView bound at that time.
	 */
	Jockey jockey;
	/**
	 * WebView of the page currently shown; reassigned on each page change, so every method using
	 * it acts on that page only. It stays null until the menu request succeeds and the adapter
	 * builds the pages.
	 */
	private WebView mWebView;
	/**
	 * Raw menu array from the server; each element is read for its title and url keys.
	 */
	private JSONArray menuArray;
	private HorizontalScrollMenu mhsm_container;
	/**
	 * Swipe layout wrapping the current page's WebView; rebound together with mWebView.
	 */
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Container on the current page that holds a full-screen custom view, such as HTML5 video,
	 * while it is shown.
	 */
	private FrameLayout customViewContainer;
	/**
	 * Callback handed over with the custom view; onHideCustomView must notify it when the view is
	 * removed.
	 */
	private WebChromeClient.CustomViewCallback customViewCallback;
	/**
	 * Non-null exactly while a custom view is shown; inCustomView, onBackPressed and onKeyDown
	 * test it.
	 */
	private View mCustomView;
	/**
	 * Recreated on every doWebViewSetup; hideCustomView delegates to the latest instance.
	 */
	private myWebChromeClient mWebChromeClient;
	/**
	 * Share popup, non-null while shown; the share-target cases in onClick dismiss it, and its
	 * dismiss listener sets it back to null.
	 */
	private SharePopupWindow mPopWindow;
	/**
	 * At most one progress dialog exists: onPageStarted creates it only when this is null, and
	 * onPageFinished dismisses it and clears the field.
	 */
	private ProgressDialog mProgressDialog;
	private SearchPopupWindow mSearchWindow;
	/**
	 * Set by the JavaScript bridge; onKeyDown reads it to bring back the bottom bar and portrait
	 * orientation when the user goes back.
	 */
	private Boolean mIsFullScreen = false;
	private String mCookies = null;
	/**
	 * Handler bound to the looper of the thread that initialises this class; the JavaScript bridge
	 * posts its view changes through it.
	 */
	private static Handler handler = new Handler();
	/**
	 * App Indexing client, replaced on every doWebViewSetup after the previous one is
	 * disconnected; onDestroy ends the view action on the latest one.
	 */
	private GoogleApiClient client;

	// bottomview
	private LinearLayout ll_bottombar;
	/**
	 * Each tab has a container, an icon and a label, and selection is set on all three so their
	 * selected states stay in step.
	 */
	private LinearLayout ll_home;
	private LinearLayout ll_notify;
	private LinearLayout ll_me;
	private LinearLayout ll_share;
	private LinearLayout ll_search;
	private ImageView im_home;
	private ImageView im_notify;
	private ImageView im_me;
	private ImageView im_share;
	private ImageView im_search;
	/**
	 * Tab to return to when the share or search popup closes; the restore code resets it to
	 * ll_home afterwards.
	 */
	private LinearLayout mLastSelected;
	/**
	 * Tab currently highlighted; onClick moves it into mLastSelected before taking the new tab.
	 */
	private LinearLayout mCurrentSelected;
	private TextView tv_home;
	private TextView tv_notify;
	private TextView tv_me;
	private TextView tv_share;
	private TextView tv_search;

	/**
	 * Loaded from assets in onCreate before initBottomView applies it to the five labels.
	 */
	private Typeface mTypeface;

	/**
	 * Shows the share popup directly above parent: height is twice the parent's, and y is the
	 * parent's top minus that height. For example, a bar 120 px tall at screen y 1800 gives a 240
	 * px popup at y 1560.
	 */
	private void showPopupWindow(View parent) {
		mPopWindow = new SharePopupWindow(this, this);
		mPopWindow.setHeight(parent.getHeight() * 2);
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		mPopWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0],
				location[1] - mPopWindow.getHeight());

		mPopWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						// Clears every highlight, then re-highlights the tab held in
						// mLastSelected, the one active before share was tapped. mLastSelected
						// then becomes home, and any other value, including share itself, falls
						// back to home.
						restartBotton();
						if (mLastSelected == ll_home) {
							clickHomeButton();
							mLastSelected = ll_home;
							mCurrentSelected = ll_home;
						} else if (mLastSelected == ll_notify) {
							clickNotifyButton();
							mLastSelected = ll_home;
							mCurrentSelected = ll_notify;
						} else if (mLastSelected == ll_me) {
							clickMeButton();
							mLastSelected = ll_home;
							mCurrentSelected = ll_me;
						} else if (mLastSelected == ll_search) {
							clickSearchButton();
							mLastSelected = ll_home;
							mCurrentSelected = ll_search;
						} else {
							clickHomeButton();
							mLastSelected = ll_home;
							mCurrentSelected = ll_home;
						}
						// Cleared so the next share tap builds a fresh popup and onClick's dismiss
						// calls refer to that one.
						mPopWindow = null;
					}

				});
	}

	/**
	 * Must run after setContentView, and after mTypeface is loaded, since the labels get that
	 * typeface here.
	 */
	private void initBottomView() {
		ll_bottombar = (LinearLayout) findViewById(R.id.ll_hsmbottombar);
		ll_home = (LinearLayout) findViewById(R.id.ll_home);
		ll_notify = (LinearLayout) findViewById(R.id.ll_notify);
		ll_me = (LinearLayout) findViewById(R.id.ll_me);
		ll_share = (LinearLayout) findViewById(R.id.ll_share);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);

		im_home = (ImageView) findViewById(R.id.im_home);
		im_notify = (ImageView) findViewById(R.id.im_notify);
		im_me = (ImageView) findViewById(R.id.im_me);
		im_share = (ImageView) findViewById(R.id.im_share);
		im_search = (ImageView) findViewById(R.id.im_search);

		tv_home = (TextView) findViewById(R.id.tv_home);
		tv_notify = (TextView) findViewById(R.id.tv_notify);
		tv_me = (TextView) findViewById(R.id.tv_me);
		tv_share = (TextView) findViewById(R.id.tv_share);
		tv_search = (TextView) findViewById(R.id.tv_search);

		tv_home.setTypeface(mTypeface);
		tv_notify.setTypeface(mTypeface);
		tv_me.setTypeface(mTypeface);
		tv_share.setTypeface(mTypeface);
		tv_search.setTypeface(mTypeface);
	}

	/**
	 * All five tabs dispatch to this activity's onClick, which switches on the view id.
	 */
	private void initBottomEvent() {
		ll_home.setOnClickListener(this);
		ll_notify.setOnClickListener(this);
		ll_me.setOnClickListener(this);
		ll_share.setOnClickListener(this);
		ll_search.setOnClickListener(this);
	}

	/**
	 * Called at the end of onCreate so the tabs ignore taps until the menu request succeeds; its
	 * callback re-enables them through restartBotton.
	 */
	private void disableBotton() {
		ll_home.setEnabled(false);
		ll_notify.setEnabled(false);
		ll_me.setEnabled(false);
		ll_share.setEnabled(false);
		ll_search.setEnabled(false);
	}

	// 将所有按钮恢复为可点击、未选中状态
	private void restartBotton() {
		ll_home.setEnabled(true);
		ll_notify.setEnabled(true);
		ll_me.setEnabled(true);
		ll_share.setEnabled(true);
		ll_search.setEnabled(true);

		im_home.setSelected(false);
		ll_home.setSelected(false);
		im_notify.setSelected(false);
		ll_notify.setSelected(false);
		im_me.setSelected(false);
		ll_me.setSelected(false);
		im_share.setSelected(false);
		ll_share.setSelected(false);
		im_search.setSelected(false);
		ll_search.setSelected(false);

		tv_home.setSelected(false);
		tv_notify.setSelected(false);
		tv_me.setSelected(false);
		tv_share.setSelected(false);
		tv_search.setSelected(false);
	}

	/**
	 * Highlights home and disables it, so tapping the active tab again does nothing; callers run
	 * restartBotton first so that only one tab is highlighted.
	 */
	private void clickHomeButton() {
		Logger.d("clickHomeButton");
		im_home.setSelected(true);
		ll_home.setSelected(true);
		ll_home.setEnabled(false);

		tv_home.setSelected(true);
	}

	private void clickNotifyButton() {
		Logger.d("clickNotifyButton");
		im_notify.setSelected(true);
		ll_notify.setSelected(true);
		ll_notify.setEnabled(false);

		tv_notify.setSelected(true);
	}

	private void clickMeButton() {
		Logger.d("clickMeButton");
		im_me.setSelected(true);
		ll_me.setSelected(true);
		ll_me.setEnabled(false);

		tv_me.setSelected(true);
	}

	/**
	 * Share stays disabled and highlighted while its popup is open; the dismiss listener clears it
	 * and restores the previous tab.
	 */
	private void clickShareButton() {
		Logger.d("clickShareButton");
		im_share.setSelected(true);
		ll_share.setSelected(true);
		ll_share.setEnabled(false);

		tv_share.setSelected(true);
	}

	private void clickSearchButton() {
		Logger.d("clickSearchButton");
		im_search.setSelected(true);
		ll_search.setSelected(true);
		ll_search.setEnabled(false);

		tv_search.setSelected(true);
	}

	/**
	 * Sizes the search popup to cover everything above parent: height is the content area's height
	 * minus the bar's. With content 1920 px and a bar of 120 px, the popup is 1800 px tall and
	 * placed at the bar's top minus 1800.
	 */
	private void loadSearchUI(View parent) {
		mSearchWindow = new SearchPopupWindow(this, this);

		View v = this.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
		int sh = v.getHeight() - parent.getHeight();

		mSearchWindow.setHeight(sh);
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		mSearchWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0],
				location[1] - mSearchWindow.getHeight());

		mSearchWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						mSearchWindow.releaseSource();
						// Loads a search only when the popup reports that a search was requested;
						// the query is URL-encoded, so "a b" becomes "a%20b" in the s parameter.
						if (mWebView != null && mSearchWindow.isDoSearch()) {
							String url = "http://search.example/?s="
									+ Uri.encode(mSearchWindow.getSearchString());
							mWebView.loadUrl(url);
						}
						// Same restore as the share popup: clear all highlights and return to the
						// tab that was active before search.
						restartBotton();
						if (mLastSelected == ll_home) {
							clickHomeButton();
							mLastSelected = ll_home;
							mCurrentSelected = ll_home;
						} else if (mLastSelected == ll_notify) {
							clickNotifyButton();
							mLastSelected = ll_home;
							mCurrentSelected = ll_notify;
						} else if (mLastSelected == ll_me) {
							clickMeButton();
							mLastSelected = ll_home;
							mCurrentSelected = ll_me;
						} else if (mLastSelected == ll_search) {
							clickSearchButton();
							mLastSelected = ll_home;
							mCurrentSelected = ll_search;
						} else {
							clickHomeButton();
							mLastSelected = ll_home;
							mCurrentSelected = ll_home;
						}
						// Cleared so the next search tap creates a new popup.
						mSearchWindow = null;
					}

				});
	}

	/**
	 * Request code 1005 is the one onActivityResult matches to restore the tabs.
	 */
	private void loadSearchActivity() {
		Intent search = new Intent(this, SearchActivity.class);
		startActivityForResult(search, 1005);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only request 1005; result code and data are not read. Unlike the popup handlers,
		// a search tab in mLastSelected falls through to home here.
		if (requestCode == 1005) {
			restartBotton();
			if (mLastSelected == ll_home) {
				clickHomeButton();
				mLastSelected = ll_home;
				mCurrentSelected = ll_home;
			} else if (mLastSelected == ll_notify) {
				clickNotifyButton();
				mLastSelected = ll_home;
				mCurrentSelected = ll_notify;
			} else if (mLastSelected == ll_me) {
				clickMeButton();
				mLastSelected = ll_home;
				mCurrentSelected = ll_me;
			} else {
				clickHomeButton();
				mLastSelected = ll_home;
				mCurrentSelected = ll_home;
			}
		}
	}

	/**
	 * Parallel lists filled in menu order: index i of each comes from the same menu element, and
	 * pages are matched to them by that index.
	 */
	private List<String> mNames = new ArrayList<String>();
	private List<String> mUrls = new ArrayList<String>();

	/**
	 * Pages inflated by the adapter, in menu order; onPageChanged reads the page at its position
	 * from here.
	 */
	List<View> mViews = new ArrayList<View>();

	/**
	 * Shared handler for the bottom tabs and the share popup's targets, since the popup is built
	 * with this activity as its listener. restartBotton clears all highlights first. Share targets
	 * send, then dismiss the popup, whose listener restores the previous tab.
	 */
	@Override
	public void onClick(View v) {
		restartBotton();
		switch (v.getId()) {
		case R.id.ll_wechat:
			share2webchat(SendMessageToWX.Req.WXSceneSession);
			mPopWindow.dismiss();
			break;
		case R.id.ll_wechat_friend:
			share2webchat(SendMessageToWX.Req.WXSceneTimeline);
			mPopWindow.dismiss();
			break;
		case R.id.ll_sinaweibo:
			share2SinaWeibo();
			mPopWindow.dismiss();
			break;
		case R.id.ll_home:
			clickHomeButton();
			// The outgoing tab becomes mLastSelected so a later share or search can return to it
			// on close.
			mLastSelected = mCurrentSelected;
			mCurrentSelected = ll_home;
			break;
		case R.id.ll_notify:
			clickNotifyButton();
			mLastSelected = mCurrentSelected;
			mCurrentSelected = ll_notify;
			break;
		case R.id.ll_me:
			clickMeButton();
			mLastSelected = mCurrentSelected;
			mCurrentSelected = ll_me;
			break;
		case R.id.ll_share:
			clickShareButton();
			// The popup is shown before the tab fields change; its dismiss listener reads
			// mLastSelected only when it closes, by which time the lines below have run.
			showPopupWindow(ll_bottombar);
			mLastSelected = mCurrentSelected;
			mCurrentSelected = ll_share;
			break;
		case R.id.ll_search:
			clickSearchButton();
			loadSearchUI(ll_bottombar);
			mLastSelected = mCurrentSelected;
			mCurrentSelected = ll_search;
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the current page's URL as plain text through the system chooser, or shows a toast when
	 * no page exists yet.
	 */
	private void sharebysystem() {
		if (mWebView == null) {
			Toast.makeText(this, "无法分享你的网页", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			intent.putExtra(Intent.EXTRA_TEXT, mWebView.getUrl());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, getTitle()));
		}
	}

	/**
	 * Walks the back/forward history from newest to oldest and returns the index of the most
	 * recent entry whose URL equals newurl, or null when none matches. For history [a, b, a] and
	 * newurl a, it returns 2.
	 */
	private Integer getBackIndex(String newurl) {
		WebBackForwardList list = mWebView.copyBackForwardList();
		Integer backi = null;
		for (int i = list.getSize() - 1; i >= 0; i--) {
			String url = list.getItemAtIndex(i).getUrl();
			if (url.equals(newurl)) {
				backi = i;
				break;
			}
		}
		return backi;
	}

	/**
	 * Creates the WeChat API once and keeps it in Constants.api for reuse. The app is registered
	 * only when WeChat is installed and supports the API; otherwise a toast is shown and the
	 * method returns without registering.
	 */
	private void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		if (Constants.api == null) {
			Constants.api = WXAPIFactory
					.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		}
		if (!Constants.api.isWXAppInstalled()) {
			// 提醒用户没有安装微信
			Toast.makeText(this, "请先安装微信应用", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Constants.api.isWXAppSupportAPI()) {
			// 提醒用户更新微信
			Toast.makeText(this, "请先更新微信应用", Toast.LENGTH_SHORT).show();
			return;
		}
		// 将该app注册到微信
		Constants.api.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * flag is the WeChat scene: WXSceneSession for a chat, WXSceneTimeline for the timeline.
	 * regToWx's early return does not stop this method, so installation is checked again here.
	 */
	private void share2webchat(int flag) {
		regToWx();
		Logger.d("share2webchat=" + flag);
		if (!Constants.api.isWXAppInstalled()) {
			Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mWebView == null) {
			Toast.makeText(this, "无法分享你的网页", Toast.LENGTH_SHORT).show();
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = mWebView.getUrl();
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = mWebView.getTitle();
			msg.description = mWebView.getTitle();
			// The thumbnail is always the launcher icon, whatever page is shared.
			Bitmap thumb = BitmapFactory.decodeResource(
					HSMFullscreenActivity.this.getResources(),
					R.mipmap.ic_launcher);
			msg.setThumbImage(thumb);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the transaction id, giving each send its
			// own value unless two fall in the same millisecond.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = flag;
			Constants.api.sendReq(req);
		}
	}

	/**
	 * Hands the current page's title and URL to WBShareActivity as extras, with key_share_type set
	 * to 1.
	 */
	private void share2SinaWeibo() {
		if (mWebView == null) {
			Toast.makeText(this, "无法分享你的网页", Toast.LENGTH_SHORT).show();
		} else {
			Intent i = new Intent(this, WBShareActivity.class);
			i.putExtra("key_share_type", 1);
			i.putExtra("Title", mWebView.getTitle());
			i.putExtra("URL", mWebView.getUrl());
			startActivity(i);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, or the window feature cannot be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mTypeface = Typeface.createFromAsset(getAssets(), "fonts/yahei.ttf");
		setContentView(R.layout.activity_hsmfullscreen);
		// Volley is initialised before getMenuHeaderItems issues its request.
		Volley.init(this);
		getMenuHeaderItems();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initBottomView();
		initBottomEvent();
		// Both tab fields start at home, so the first share or search returns to home.
		mLastSelected = ll_home;
		mCurrentSelected = ll_home;
		ll_bottombar.setVisibility(View.VISIBLE);

		// The tabs stay disabled until the menu arrives and the pages exist.
		disableBotton();
	}

	/**
	 * Requests the menu named header-menu-mobile. On success every element's title and url are
	 * appended in order, the pages are built, and the tabs are enabled with home highlighted. If
	 * an element lacks either key, JSONException ends the loop, the lists keep what was read so
	 * far, and no view is built. A failed request is only logged, and the tabs stay disabled.
	 */
	private void getMenuHeaderItems() {
		GetMenuItemsProcessor processor = new GetMenuItemsProcessor(this);
		processor.request(HSMFullscreenActivity.this, "header-menu-mobile",
				new JsonArrayRequestCallback() {

					@Override
					public void onRequestSuccess(JSONArray value) {
						Logger.d(value.toString());
						try {
							menuArray = value;
							for (int i = 0; i < menuArray.length(); i++) {
								String name = menuArray.getJSONObject(i)
										.get("title").toString();
								String url = menuArray.getJSONObject(i)
										.get("url").toString();
								mNames.add(name);
								mUrls.add(url);
							}
							initView();
							restartBotton();
							clickHomeButton();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFailed(String errorMessage) {
						Logger.e(errorMessage);
					}
				});

	}

	/**
	 * Swiping between pages is enabled, and setting the adapter makes the menu ask it for titles
	 * and pages.
	 */
	public void initView() {
		mhsm_container = (HorizontalScrollMenu) findViewById(R.id.hsm_container);
		mhsm_container.setSwiped(true);
		mhsm_container.setAdapter(new MenuAdapter());
	}

	/**
	 * Supplies mNames as menu titles and one inflated page per name, and rebinds the shared
	 * WebView fields when the page changes.
	 */
	class MenuAdapter extends BaseAdapter {

		@Override
		public List<String> getMenuItems() {
			return mNames;
		}

		/**
		 * Inflates one page per name and records each in mViews. The first page is then bound and
		 * set up, and its URL loaded, so content shows before any swipe.
		 */
		@Override
		public List<View> getContentViews() {
			List<View> views = new ArrayList<View>();
			for (int i = 0; i < mNames.size(); i++) {
				View v = LayoutInflater.from(HSMFullscreenActivity.this)
						.inflate(R.layout.hsm_content_view, null);
				views.add(v);
				mViews.add(v);
			}
			if (mViews.size() != 0) {
				View v0 = mViews.get(0);
				mWebView = (WebView) v0.findViewById(R.id.hsmwebview);
				mSwipeRefreshLayout = (SwipeRefreshLayout) v0
						.findViewById(R.id.hsmswipe_container);
				customViewContainer = (FrameLayout) v0
						.findViewById(R.id.hsmcustomViewContainer);
				doWebViewSetup();
				mWebView.loadUrl(mUrls.get(0));
			}
			return views;
		}

		@Override
		public void onPageChanged(int position, boolean visitStatus) {
			Logger.d("postion=" + position);
			Logger.d("visitStatus=" + visitStatus);

			if (mViews.size() != 0) {
				View v = mViews.get(position);
				mWebView = (WebView) v.findViewById(R.id.hsmwebview);
				mSwipeRefreshLayout = (SwipeRefreshLayout) v
						.findViewById(R.id.hsmswipe_container);
				customViewContainer = (FrameLayout) v
						.findViewById(R.id.hsmcustomViewContainer);
				doWebViewSetup();
				if (visitStatus == false) {
					mWebView.loadUrl(mUrls.get(position));
				} else {
					if ((visitStatus == true)
							&& !(mWebView.getUrl()
									.equals(mUrls.get(position)))) {
						mWebView.loadUrl(mUrls.get(position));
					}
				}
			}

		}
	}

	/**
	 * A custom view counts as shown exactly while mCustomView is non-null.
	 */
	public boolean inCustomView() {
		return (mCustomView != null);
	}

	/**
	 * Delegates to the chrome client, which restores orientation, bar and WebView.
	 */
	public void hideCustomView() {
		mWebChromeClient.onHideCustomView();
	}

	/**
	 * Appends the suffix only when it is not already present, so repeated setup of the same
	 * WebView adds it once. "Mozilla/5.0 ..." becomes "Mozilla/5.0 ...-com.asianmedia.sp2".
	 */
	private void setWebViewUserAgentString(WebView webview) {
		String userAgent = webview.getSettings().getUserAgentString();
		if (!userAgent.contains("com.asianmedia.sp2")) {
			webview.getSettings().setUserAgentString(
					userAgent + "-com.asianmedia.sp2");
		}
	}

	/**
	 * Exposed to page scripts as StyleHual. Its JavascriptInterface methods are called on a
	 * WebView background thread, so their view changes are posted through handler.
	 */
	final class JavaScriptStyleHual {
		Context mContext;

		// 自定义类中包含js中调用的方法
		JavaScriptStyleHual(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		@SuppressWarnings("unused")
		public void onOpenFullScreen() {
			// The flag is set at once on the bridge thread; hiding the bar, switching to landscape
			// and starting KalturalPlayerActivity with fixed extras happen later, when the posted
			// runnable runs.
			mIsFullScreen = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							ll_bottombar.setVisibility(View.GONE);
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							Intent intent = new Intent(mContext, KalturalPlayerActivity.class);
							intent.putExtra("serverURL", "http://vcloud.example");
							intent.putExtra("uiConfId", "23451947");
							intent.putExtra("partnerId", "121");
							intent.putExtra("entryId", "0_suw098mq");

							HSMFullscreenActivity.this.startActivity(intent);
						}
					});
				}
			}).start();
		}

		@JavascriptInterface
		@SuppressWarnings("unused")
		public void onCloseFullScreen() {
			// Reverses onOpenFullScreen: clears the flag, then shows the bar and returns to
			// portrait through the handler.
			mIsFullScreen = false;
			new Thread(new Runnable() {
				@Override
				public void run() {

					handler.post(new Runnable() {
						@Override
						public void run() {
							ll_bottombar.setVisibility(View.VISIBLE);
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}
					});
				}
			}).start();
		}

		//判断是否连接WiFi
		@JavascriptInterface
		@SuppressWarnings("unused")
		public boolean isWifiConnected() {
			// True only when there is an active network and it is Wi-Fi; with no active network
			// the result is false.
			ConnectivityManager cm = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// get active netowrk information
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			return networkInfo != null
					&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
		}

		@JavascriptInterface
		@SuppressWarnings("unused")
		public void onSocialShare() {
			// Shows the share popup above the bottom bar, posted because the bridge call is not on
			// the thread that owns the views.
			handler.post(new Runnable() {
				@Override
				public void run() {
					showPopupWindow(ll_bottombar);
				}
			});
		}
	}

	/**
	 * Configures the currently bound WebView and swipe layout, and runs on every page bind, so the
	 * refresh listener, clients, bridge and App Indexing client are replaced each time. mWebView
	 * and mSwipeRefreshLayout must already point at the same page.
	 */
	private void doWebViewSetup() {
		assert (null != mWebView);
		assert (null != mSwipeRefreshLayout);

		final WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		setWebViewUserAgentString(mWebView);
		// Pull-to-refresh chooses the cache mode by connectivity, using the network when online
		// and cached copies when offline, then reloads the current URL.
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Here we go refresh
						if (isNetworkAvailable()) {
							mWebView.getSettings().setCacheMode(
									WebSettings.LOAD_DEFAULT);
						} else {
							mWebView.getSettings().setCacheMode(
									WebSettings.LOAD_CACHE_ELSE_NETWORK);
						}
						// Before KitKat, images are blocked during a load and turned back on in
						// onPageFinished.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							mWebView.getSettings().setLoadsImagesAutomatically(
									true);
						} else {
							mWebView.getSettings().setLoadsImagesAutomatically(
									false);
						}
						mWebView.loadUrl(mWebView.getUrl());

					}
				});

		// App Indexing API client; the one of an earlier setup is let go
		if (client != null) {
			client.disconnect();
		}
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
		client.connect();

		// Uses the default Jockey instance bound to this WebView; the page client below is
		// installed through jockey rather than set on the WebView directly.
		jockey = JockeyImpl.getDefault();
		jockey.configure(mWebView);
		// 重构自己的webviewclient
		jockey.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
						Logger.d("UserAgentString="
								+ view.getSettings().getUserAgentString());
						Logger.d("url=" + url);
						Logger.d("page finished loading!");
						// After each load, two functions are invoked through javascript: URLs; the
						// loaded page must define them.
						mWebView.loadUrl("javascript: asian_hide_header_menu()");
						mWebView.loadUrl("javascript: asian_header_menu_items_json()");
						// Stops the pull-to-refresh spinner whether or not the load came from a
						// refresh.
						mSwipeRefreshLayout.setRefreshing(false);

						if (!mWebView.getSettings()
								.getLoadsImagesAutomatically()) {
							mWebView.getSettings().setLoadsImagesAutomatically(
									true);
						}

						// Dismisses the dialog from onPageStarted, then clears the field so the
						// next load creates a new one, and re-enables the WebView.
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
							mWebView.setEnabled(true);
						}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logger.d("page start loading!");

				// The dialog is created only when none exists, so several load starts in a row, as
				// with redirects, share one dialog. It cannot be cancelled and the WebView is
				// disabled until onPageFinished.
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(
							HSMFullscreenActivity.this);
					mProgressDialog
							.setMessage("数据加载中，请稍后。。。");
					mProgressDialog.setCancelable(false);
					mProgressDialog.show();
					mWebView.setEnabled(false);
				}

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Errors are only logged; the default handling then runs.
				Log.d("webViewClient", "errorCode=" + errorCode);
				Log.d("webViewClient", "description="
						+ description);
				Log.d("webViewClient", "failingUrl=" + failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load.
				handler.cancel();
			}
		});

		// Remote content debugging is turned on only on KitKat and later, and only for debuggable
		// builds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		// Same cache choice as pull-to-refresh: network when online, otherwise cached content
		// first.
		if (isNetworkAvailable()) {
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			mWebView.getSettings().setCacheMode(
					WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		mWebView.getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mWebView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			mWebView.getSettings().setLoadsImagesAutomatically(false);
		}
		mWebView.getSettings().setDatabaseEnabled(true);
		// Database and application-cache storage go in app-private directories.
		String dbPath = HSMFullscreenActivity.this.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();

		String appCacheDir = HSMFullscreenActivity.this.getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
		mWebView.getSettings().setDatabasePath(dbPath);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCachePath(appCacheDir);
		// A new bridge instance is registered on each setup under the name page scripts use,
		// StyleHual.
		mWebView.addJavascriptInterface(new JavaScriptStyleHual(this),
				"StyleHual");

		// Enable HTML5 support
		mWebChromeClient = new myWebChromeClient();
		// The chrome client handles alerts, custom views for full-screen video, and the video
		// loading view.
		this.mWebView.setWebChromeClient(mWebChromeClient);

		this.mWebView.getSettings().setJavaScriptEnabled(true);

		// Enable HTML5-defined application cache API
		this.mWebView.getSettings().setAppCacheEnabled(true);
		// Disable the built-in zoom controls
		this.mWebView.getSettings().setBuiltInZoomControls(false);

		this.mWebView.getSettings().setSaveFormData(true);
		// Starts an App Indexing view action on the client created above; onDestroy ends an action
		// with the same fields on the latest client.
		Action viewAction = Action.newAction(
				Action.TYPE_VIEW,
				"Fullscreen Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.oblarel.hmcb/http/host/path"));
		AppIndex.AppIndexApi.start(client, viewAction);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Hides any custom view first. With no custom view and history present, the WebView goes back
	 * once; then, if history remains, it goes back again, otherwise the activity finishes.
	 * super.onBackPressed runs in every case.
	 */
	@Override
	public void onBackPressed() {
		if (inCustomView()) {
			hideCustomView();
		}

		if ((mCustomView == null) && mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		}

		if ((mCustomView == null) && mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			this.finish();
		}

		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Always returns false, leaving menu item handling to the default path.
		return false;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		// Pause the WebView while the activity is in the background
		super.onPause();
		// Pauses only the currently bound WebView; it is null until the menu loads.
		if (mWebView != null) {
			mWebView.onPause();
		}
	}

	@Override
	protected void onResume() {
		// Tells the WebView we are back from background mode
		super.onResume();
		if (mWebView != null) {
			// Resumes only the currently bound WebView, matching onPause.
			mWebView.onResume();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Ends the App Indexing view action on the latest client, leaves any custom view, then
	 * disconnects the client.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Action viewAction = Action.newAction(
				Action.TYPE_VIEW,
				"Fullscreen Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.oblarel.hmcb/http/host/path"));
		if (client != null) {
			AppIndex.AppIndexApi.end(client, viewAction);
		}
		if (inCustomView()) {
			hideCustomView();
		}

		if (client != null) {
			client.disconnect();
		}
	}

	/**
	 * For the back key: a shown custom view is hidden first. Otherwise, when the WebView has
	 * history, any full-screen state set by the page is left, with bar shown and portrait
	 * restored, and the WebView goes back. True is returned when handled here; other cases and
	 * other keys use the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = true;

		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			if (inCustomView()) {
				hideCustomView();
			} else if ((mCustomView == null) && mWebView != null
					&& mWebView.canGoBack()) {
				if (mIsFullScreen) {
					mIsFullScreen = !mIsFullScreen;
					ll_bottombar.setVisibility(View.VISIBLE);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				mWebView.goBack();
			} else {
				retValue = super.onKeyDown(keyCode, event);
			}
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}

	/**
	 * Check for network availability
	 *
	 * @return TRUE if network is available FALSE if not available
	 */
	private boolean isNetworkAvailable() {
		// True only when an active network exists and is connected; the result is logged.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		boolean available = activeNetworkInfo != null
				&& activeNetworkInfo.isConnected();
		Logger.d("isNetworkAvailable=" + available);
		return available;
	}

	/**
	 * Shows alerts as toasts and swaps the WebView for a custom view, such as HTML5 video, in
	 * landscape.
	 */
	class myWebChromeClient extends WebChromeClient {
		private Bitmap mDefaultVideoPoster;
		private View mVideoProgressView;

		// show JavaScript alerts as toasts
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Shows the alert as a toast and confirms the result, so the script continues without
			// a dialog.
			Toast.makeText(HSMFullscreenActivity.this, message,
					Toast.LENGTH_SHORT).show();
			result.confirm();
			return true;
		}

		/**
		 * The requested orientation is ignored; the two-argument version always switches to
		 * landscape.
		 */
		@Override
		public void onShowCustomView(View view, int requestedOrientation,
									 WebChromeClient.CustomViewCallback callback) {
			onShowCustomView(view, callback);
		}

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			// Landscape and the hidden bar apply before the duplicate check, so a second request
			// while a view is shown still sets them; that request is then refused through its own
			// callback.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			ll_bottombar.setVisibility(View.GONE);

			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}

			// Stores the view and its callback, hides the WebView and shows the view in the page's
			// container.
			mCustomView = view;
			mWebView.setVisibility(View.GONE);
			customViewContainer.setVisibility(View.VISIBLE);
			customViewContainer.addView(view);
			customViewCallback = callback;
		}

		@Override
		public View getVideoLoadingProgressView() {

			// Inflated once on first request and reused afterwards.
			if (mVideoProgressView == null) {
				LayoutInflater inflater = LayoutInflater.from(HSMFullscreenActivity.this);
				mVideoProgressView = inflater.inflate(R.layout.video_progress, null);
			}
			return mVideoProgressView;
		}

		@Override
		public void onHideCustomView() {
			// Portrait and the visible bar are restored even when no custom view is shown.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			ll_bottombar.setVisibility(View.VISIBLE);
			super.onHideCustomView();
			// Nothing else to undo when no custom view is shown.
			if (mCustomView == null) {
				return;
			} else {
				// Hide the custom view.
				mWebView.setVisibility(View.VISIBLE);
				customViewContainer.setVisibility(View.GONE);
				mCustomView.setVisibility(View.GONE);

				// Remove the custom view from its container.
				customViewContainer.removeView(mCustomView);
				// Tells the WebView the view is gone, then clears mCustomView so inCustomView
				// reports false.
				customViewCallback.onCustomViewHidden();

				mCustomView = null;
			}

		}
	}
}
