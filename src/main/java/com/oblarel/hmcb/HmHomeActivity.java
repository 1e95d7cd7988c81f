/*
 * Hosts a home screen built around a WebView that is taken from the first view in Constants.mViews
 * and moved into this activity's layout. onCreate attaches that view and calls doWebViewSetup,
 * which installs pull-to-refresh, a WebViewClient, the chrome client that swaps HTML5 fullscreen
 * video into customViewContainer, and the NextTv JavaScript bridge. Bridge methods run on the
 * WebView's own background thread, so each posts its UI work through the static handler. Back-key
 * handling unwinds in a fixed order: floating player, fullscreen custom view, WebView history,
 * then a double-press exit. The floating-player fields (mIsFloatViewShow, mFloatLayout,
 * mWindowManager, mPlayerView) are shared by the lifecycle, page-start, configuration and key
 * handlers.
 */
package com.oblarel.hmcb;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import android.widget.Toast;

import com.oblarel.hmcb.HorizontalScrollMenu.HorizontalScrollMenu;
import com.kaltura.playersdk.PlayerViewController;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.json.JSONArray;

/**
 * The activity is also the click listener for the share popup's items, because showPopupWindow
 * passes this to SharePopupWindow.
 */
public class HmHomeActivity extends Activity implements View.OnClickListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SharePopupWindow mPopWindow;
    private HorizontalScrollMenu mhsm_container;
    /**
     * One Handler for all instances, created when the class is initialised; bridge callbacks post
     * UI work to it.
     */
    private static Handler handler = new Handler();
    private LinearLayout mLinearLayout;
    private WebView mWebView;
    /**
     * Only ever set to false, when onKeyDown leaves landscape with the floating player shown.
     */
    private Boolean mIsFullScreen = false;
    private String mCookies = null;
    private myWebChromeClient mWebChromeClient;
    private String mVideoURL;
    private PlayerViewController mPlayerView;
    /**
     * Reset to 0 when a page starts loading, when playerReady runs, and when back closes the
     * floating player.
     */
    private float mcurrentPlaybackTime = 0;
    /**
     * Time of the last "press again" toast; starting at 0 makes the first back press always show
     * the toast, since the current time minus 0 exceeds 2000 ms.
     */
    private long mExitTime = 0;
    /**
     * Non-null exactly while an HTML5 fullscreen view sits in customViewContainer; inCustomView
     * and the back handlers test it.
     */
    private View mCustomView;
    private FrameLayout customViewContainer;
    /**
     * Saved in onShowCustomView and invoked on hide so the WebView knows fullscreen has ended.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private JSONArray menuArray;
    private WindowManager mWindowManager;
    /**
     * Portrait layout that onConfigurationChanged and onKeyDown reapply to mFloatLayout when
     * leaving landscape.
     */
    private WindowManager.LayoutParams wmParams;
    private LinearLayout mFloatLayout;
    /**
     * Every access to mFloatLayout, mWindowManager or mPlayerView is guarded by this flag together
     * with !isFinishing().
     */
    private boolean mIsFloatViewShow = false;
    private ImageView mBackImg;
    private String mserverURL;
    private String muiConfId;
    private String mpartnerId;
    private String mentryId;
    private int mgbheight = 0;
    private int mPlayerHeight = 0;
    private int mPlayerWidth = 0;
    private String mKs;

    /**
     * Places the popup so its bottom edge meets the anchor's top: with the anchor at screen y=1700
     * and height 300, the popup is shown at y=1400.
     */
    private void showPopupWindow(View anchor) {
        mPopWindow = new SharePopupWindow(HmHomeActivity.this, this);
        mPopWindow.setHeight(300);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        mPopWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - mPopWindow.getHeight());
        // Clearing mPopWindow on dismiss makes onClick ignore item clicks once no popup is on
        // screen.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopWindow = null;
            }
        });
    }

    /**
     * sendKeyDownUpSync blocks until the key is handled and cannot be called from the main thread,
     * so it runs on a new thread; any exception is only logged.
     */
    private void onSimulateBack() {
        new Thread() {
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                } catch (Exception e) {
                    Logger.e("Exception when onBack" + e.toString());
                }
            }
        }.start();
    }


    @Override
    public void onClick(View view) {

        // Each share item acts only while mPopWindow is non-null. It dismisses the popup first,
        // then shares the WebView's current title and URL, or shows a toast when there is no
        // WebView.
        switch (view.getId()) {
            case R.id.ll_wechat: {
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                    if (mWebView == null) {
                        Toast.makeText(this, "无法分享你的网页", Toast.LENGTH_SHORT).show();
                    } else {
                        // The session scene sends the page to a single WeChat chat.
                        share2webchat(SendMessageToWX.Req.WXSceneSession, mWebView.getTitle(), mWebView.getUrl());
                    }
                }
                break;
            }
            case R.id.ll_wechat_friend: {
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                    if (mWebView == null) {
                        Toast.makeText(this, "无法分享你的网页", Toast.LENGTH_SHORT).show();
                    } else {

                        // The timeline scene posts the page to the user's moments feed instead of
                        // a chat.
                        share2webchat(SendMessageToWX.Req.WXSceneTimeline, mWebView.getTitle(), mWebView.getUrl());
                    }
                }
                break;
            }
            case R.id.ll_sinaweibo: {
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                    if (mWebView == null) {
                        Toast.makeText(this, "无法分享你的网页", Toast.LENGTH_SHORT).show();
                    } else {
                        share2SinaWeibo(mWebView.getTitle(), mWebView.getUrl());
                    }
                }
                break;
            }
            case R.id.ll_addmore: {
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                    // NEW_TASK is set on the intent. Title and URL extras are added only when
                    // mWebView exists, so SocialShareActivity may receive neither.
                    Intent i = new Intent(HmHomeActivity.this, SocialShareActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (mWebView != null) {
                        i.putExtra("Title", mWebView.getTitle());
                        i.putExtra("URL", mWebView.getUrl());
                    }
                    startActivity(i);
                }
                break;
            }
        }

    }

    private void sharebysystem() {
        if (mWebView == null) {
            Toast.makeText(this, "无法分享你的网页", Toast.LENGTH_SHORT).show();
        } else {
            // Sends only the current URL as plain text through the system chooser, titled with
            // this activity's title.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain"); // 纯文本
            intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
            intent.putExtra(Intent.EXTRA_TEXT, mWebView.getUrl());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, getTitle()));
        }
    }

    private Integer getBackIndex(String newurl) {
        // Scans the back-forward history from newest to oldest and returns the index of the most
        // recent entry whose URL equals newurl, or null if none matches. For history [a, b, a] and
        // newurl a, the result is 2.
        WebBackForwardList list = mWebView.copyBackForwardList();
        Integer backindex = null;
        for (int i = list.getSize() - 1; i >= 0; i--) {
            String url = list.getItemAtIndex(i).getUrl();
            if (url.equals(newurl)) {
                backindex = i;
                break;
            }
        }
        return backindex;
    }

    /*************************************
     * Share to wechat
     *************************************/
    private void regToWx() {
        // The API object is created once and kept in Constants.api for reuse. registerApp runs
        // only when WeChat is installed and supports the API; otherwise a toast explains why.
        if (Constants.api == null) {
            Constants.api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        }
        if (!Constants.api.isWXAppInstalled()) {
            Toast.makeText(this, "请先安装微信应用", Toast.LENGTH_SHORT).show();
        } else if (!Constants.api.isWXAppSupportAPI()) {
            Toast.makeText(this, "请先更新微信应用", Toast.LENGTH_SHORT).show();
        } else {
            Constants.api.registerApp("YOUR_WECHAT_APP_ID");
        }
    }

    private void share2webchat(int scene, String webtitle, String url) {
        regToWx();
        Logger.d("share2webchat=" + scene);
        // The same two checks as in regToWx are repeated, so after that method's toast this one
        // returns without sending.
        if (!Constants.api.isWXAppInstalled() || !Constants.api.isWXAppSupportAPI()) {
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = webtitle;
        // The page title serves as both title and description, and the launcher icon is decoded as
        // the thumbnail.
        msg.description = webtitle;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds is the request id used to match WeChat's response; two
        // shares in the same millisecond would get the same id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        Constants.api.sendReq(req);

    }

    private void share2SinaWeibo(String title, String url) {
        // Sharing is handed to WBShareActivity with key_share_type 1 plus the Title and URL
        // extras.
        Intent i = new Intent(HmHomeActivity.this, WBShareActivity.class);
        i.putExtra("key_share_type", 1);
        i.putExtra("Title", title);
        i.putExtra("URL", url);
        startActivity(i);
    }

    /************************
     * End share to wechat
     **************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hmhome);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        mLinearLayout = (LinearLayout) findViewById(R.id.ll_hm);
        // When Constants.mViews is empty nothing is attached, and mWebView, mSwipeRefreshLayout
        // and customViewContainer stay null.
        if (Constants.mViews.size() != 0) {
            View onev = Constants.mViews.get(0);
            // A view can have only one parent, and addView throws if it is still attached
            // elsewhere, so the shared view is detached first.
            if (onev.getParent() != null) {
                ((ViewGroup) onev.getParent()).removeView(onev);
            }
            mLinearLayout.addView(onev);
            mWebView = (WebView) onev.findViewById(R.id.hsmwebview);
            mSwipeRefreshLayout = (SwipeRefreshLayout) onev.findViewById(R.id.hsmswipe_container);
            customViewContainer = (FrameLayout) onev.findViewById(R.id.hsmcustomViewContainer);
            doWebViewSetup();
            // Reloads the URL the reused WebView already held, after setup, so the new clients see
            // this load.
            mWebView.loadUrl(mWebView.getUrl());
        }
    }


    public boolean inCustomView() {
        return (mCustomView != null);
    }

    public void hideCustomView() {
        // Delegates to the chrome client, so doWebViewSetup must have run for mWebChromeClient to
        // be set.
        mWebChromeClient.onHideCustomView();
    }

    class myWebChromeClient extends WebChromeClient {
        private Bitmap mDefaultVideoPoster;
        private View mVideoProgressView;

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // JavaScript alerts appear as toasts and are confirmed at once, so page script
            // continues without waiting for a dialog.
            Toast.makeText(HmHomeActivity.this, message, Toast.LENGTH_SHORT).show();
            result.confirm();
            return true;
        }

        @Override
        public void onShowCustomView(View view, int requestCode, CustomViewCallback callback) {//HTML5全屏的触发回调
            // The three-argument overload ignores requestCode and uses the same path as the
            // two-argument one.
            onShowCustomView(view, callback);
        }

        public void onShowCustomView(View view, CustomViewCallback callback) {//HTML5全屏的触发回调
            HmHomeActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            // While a fullscreen view is already shown, the new one is refused by calling its
            // callback, so the WebView leaves fullscreen for it.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mCustomView = view;
            // The WebView is hidden and the container shows the video view; the callback is stored
            // for onHideCustomView.
            mWebView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;

        }

        @Override
        public View getVideoLoadingProgressView() {//视频加载时进程loading
            // The progress view is inflated on first request and the same instance is returned
            // afterwards.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(HmHomeActivity.this);
                mVideoProgressView = inflater.inflate(R.layout.video_progress, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onHideCustomView() {//HTML5退出全屏的触发回调
            HmHomeActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            super.onHideCustomView();
            // Cleanup runs only while a view is shown: the WebView is restored, the video view is
            // removed, the WebView is notified, and clearing mCustomView makes inCustomView false
            // for the back handlers.
            if (mCustomView != null) {
                mWebView.setVisibility(View.VISIBLE);
                customViewContainer.setVisibility(View.GONE);
                mCustomView.setVisibility(View.GONE);
                customViewContainer.removeView(mCustomView);
                customViewCallback.onCustomViewHidden();
                mCustomView = null;
            }
        }

    }

    private void doWebViewSetup() {
        // Both fields must be set before this call; the asserts check that only when assertions
        // are enabled on the runtime.
        assert (mWebView != null);
        assert (mSwipeRefreshLayout != null);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        Constants.setWebViewUserAgentString(mWebView);

        // Pull-to-refresh picks the cache mode from Constants.isNetworkAvailable: the normal rules
        // when it returns true, and the cache even if stale when it returns false. It then reloads
        // the current URL; onPageFinished stops the spinner.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Constants.isNetworkAvailable(HmHomeActivity.this)) {
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                } else {
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }

                // From KitKat on, images load with the page; on older versions they are deferred
                // until onPageFinished turns loading back on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                } else {
                    mWebView.getSettings().setLoadsImagesAutomatically(false);
                }
                mWebView.loadUrl(mWebView.getUrl());
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.d("UserAgentString=" + view.getSettings().getUserAgentString());
                Logger.d("url=" + url);
                Logger.d("page finished loading!");
                // Calls the page's asian_hide_header_menu function after every finished load,
                // including reloads and history moves.
                mWebView.loadUrl("javascript: asian_hide_header_menu()");
                mSwipeRefreshLayout.setRefreshing(false);
                if (Constants.isNetworkAvailable(HmHomeActivity.this)) {
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                } else {
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }

                // Turns deferred image loading back on, so on older versions images load once the
                // page text has finished.
                if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.d("page start loading!");
                super.onPageStarted(view, url, favicon);
                // Any navigation tears down the floating player window and returns to portrait.
                mcurrentPlaybackTime = 0;
                if (mIsFloatViewShow && !isFinishing()) {
                    if (mPlayerView != null) {
                        mPlayerView.removePlayer();
                        mPlayerView = null;
                    }
                    mWindowManager.removeView(mFloatLayout);
                    // Clearing the flag after removeView keeps later handlers from removing the
                    // same view again, which WindowManager would reject.
                    mIsFloatViewShow = false;
                    HmHomeActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only when the network check fails is the body replaced with an inline message
                // and the view tagged; errors while online get the default handling. The markup
                // uses only single quotes because it sits inside a double-quoted JavaScript
                // string.
                if (!Constants.isNetworkAvailable(HmHomeActivity.this)) {
                    String htmldata = "<style>\n" +
                            "   .content{   \n" +
                            "   position:absolute;  \n" +
                            "   top:50%;  \n" +
                            "   width:100%;  \n" +
                            "   height:100px; \n" +
                            "   text-align:center; \n" +
                            "</style>\n" +
                            "<div class='content'>OOPS,连接失败,请检查网络状态......</div>";
                    view.loadUrl("javascript:document.body.innerHTML=\"" + htmldata + "\"");
                    // onResume looks for this tag to retry the page once the activity comes back.
                    mWebView.setTag("NETWORK_ERROR");
                }
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Reject pages whose certificate cannot be verified
                handler.cancel();
            }
        });

        // Remote WebView debugging is turned on only for debuggable builds, and only where the
        // KitKat API exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            mWebView.setWebContentsDebuggingEnabled(true);
        }
        // The first load uses the same cache rule as a refresh: follow the cache rules normally
        // when online, prefer the cache when offline.
        if (Constants.isNetworkAvailable(this)) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        mWebView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWebView.getSettings().setLoadsImagesAutomatically(false);
        }
        mWebView.getSettings().setDatabaseEnabled(true);
        // getDir returns private app directories, creating them if absent, for the WebView
        // database and app cache.
        String dbPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        String appCacheDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        mWebView.getSettings().setDatabasePath(dbPath);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCachePath(appCacheDir);
        // Exposes JavaScriptNextTv to page script as window.NextTv; any page loaded in this
        // WebView can call its @JavascriptInterface methods.
        mWebView.addJavascriptInterface(new JavaScriptNextTv(this), "NextTv");
        // The chrome client is kept in a field so hideCustomView can reach it.
        mWebChromeClient = new myWebChromeClient();
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSaveFormData(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.d("onConfigurationChanged=" + newConfig.orientation);
        super.onConfigurationChanged(newConfig);
        // Runs only while the floating player is shown. Portrait reapplies wmParams; landscape
        // stretches the float to fill the screen from the top-left corner and sets FLAG_FULLSCREEN
        // on the activity window.
        if (mIsFloatViewShow && !isFinishing()) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            } else {
                WindowManager.LayoutParams wmParams_tmp = new WindowManager.LayoutParams();
                wmParams_tmp.type = WindowManager.LayoutParams.TYPE_PHONE;
                wmParams_tmp.format = PixelFormat.RGBA_8888;
                // NOT_FOCUSABLE leaves key input, including BACK, going to the activity rather
                // than the overlay.
                wmParams_tmp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                wmParams_tmp.gravity = Gravity.LEFT | Gravity.TOP;
                wmParams_tmp.x = 0;
                wmParams_tmp.y = 0;
                wmParams_tmp.width = WindowManager.LayoutParams.MATCH_PARENT;
                wmParams_tmp.height = WindowManager.LayoutParams.MATCH_PARENT;
                mWindowManager.updateViewLayout(mFloatLayout, wmParams_tmp);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (inCustomView()) {
            hideCustomView();  // 显示网页
        }
        if (mCustomView == null && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        }
        if (mCustomView == null && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves menu item handling to the rest of the framework.
        return false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            // Lets the WebView pause its own work while the activity is in the background.
            mWebView.onPause();
        }
        if (mIsFloatViewShow && !isFinishing()) {
            // The player's position is saved and its window hidden; onResume shows it again and
            // resumes playback.
            mPlayerView.releaseAndSavePosition();
            mFloatLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mWebView != null) {
            mWebView.onResume();
            if (mWebView.getUrl() != null) {
                // A page tagged by onReceivedError is reloaded once. The tag is cleared first, and
                // another offline failure sets it again, so each resume retries at most once.
                if (mWebView.getTag() != null && mWebView.getTag().equals("NETWORK_ERROR")) {
                    mWebView.setTag(null);
                    mWebView.loadUrl(mWebView.getUrl());
                }
            }
        }
        if (mIsFloatViewShow && !isFinishing()) {
            mFloatLayout.setVisibility(View.VISIBLE);
            mPlayerView.resumePlayer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving fullscreen first means the WebView's callback is notified before teardown.
        if (inCustomView()) {
            hideCustomView();
        }
        if (mLinearLayout != null) {
            // Detaches the shared view from this layout so it can be attached to another parent
            // later; onCreate also detaches it before reuse.
            mLinearLayout.removeAllViews();
        }

        if (mIsFloatViewShow && !isFinishing()) {
            if (mPlayerView != null) {
                mPlayerView.removePlayer();
                mPlayerView = null;
            }
            mWindowManager.removeView(mFloatLayout);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK is always consumed here and handled by the first stage that applies, in this order.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape with the floating player, one press shrinks the player to wmParams
                // and forces portrait. After 5000 ms the sensor may rotate the screen again.
                if (mIsFloatViewShow && !isFinishing()) {
                    mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    mIsFullScreen = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }, 5000);
                    return true;
                }
            }
            // Otherwise the floating player is closed, and the same press goes on to the later
            // stages.
            if (mIsFloatViewShow && !isFinishing()) {
                mcurrentPlaybackTime = 0;
                if (mPlayerView != null) {
                    mPlayerView.removePlayer();
                    mPlayerView = null;
                }
                mWindowManager.removeView(mFloatLayout);
                mIsFloatViewShow = false;
                HmHomeActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            if (inCustomView()) {
                hideCustomView();  // 显示网页
                return true;
            }
            if (mCustomView == null && mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }

            // Reached only when there is no fullscreen view and no WebView history to go back to.
            showExitDialog(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showExitDialog(Context context) {
        // Two presses within 2000 ms exit: a press at t=10000 shows the toast and stores the time,
        // and a press at t=11500 gives 1500, which is not above 2000, so the activity finishes and
        // System.exit ends the whole process.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.again_to_exit), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    final class JavaScriptNextTv {
        /**
         * Context used only for the system service lookup in isWifiConnected.
         */
        Context mContext;

        JavaScriptNextTv(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public boolean isWifiConnected() {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // Returns true only when an active network exists and it is Wi-Fi; with no active
            // network the result is false.
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
            return false;
        }

        @JavascriptInterface
        public void onSocialShare() {
            Logger.d("onSocialShare");

            new Thread(new Runnable() {
                @Override
                public void run() {

                    handler.post(new Runnable() {
                        public void run() {
                            // The popup is anchored above the ll_hmbottom layout, using the
                            // placement rule in showPopupWindow.
                            LinearLayout ll_bottom = (LinearLayout) findViewById(R.id.ll_hmbottom);
                            showPopupWindow(ll_bottom);

                        }
                    });
                }
            }).start();

        }

        @JavascriptInterface
        public void onSearchClick() {
            Logger.d("onSearchClick");

            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            // Switches the main screen's tab by checking radio_button4, which
                            // needs Constants.mMainActiviy to be set.
                            Constants.mMainActiviy.mainTab.check(R.id.radio_button4);
                        }
                    });
                }

            }).start();

        }

        @JavascriptInterface
        public void onVideoClick(String url) {
            Logger.d("onVideoClick=" + url);
            // The URL is stored in a field that the posted runnable reads when it runs, so a
            // second call before then replaces the URL for both.
            mVideoURL = url;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            Intent i = new Intent(HmHomeActivity.this, VideoPlayerActivity.class);
                            i.putExtra("URL", mVideoURL);
                            startActivity(i);
                        }
                    });
                }

            }).start();

        }

        @JavascriptInterface
        public void playerReady(String serverURL, String uiConfId, String partnerId, String entryId, int playerWidth, int playerHeight, String ks) {

            // Stores the player parameters from the page in activity fields; playback itself moves
            // to VideoPlayerActivity in the posted step below.
            mserverURL = serverURL;
            muiConfId = uiConfId;
            mpartnerId = partnerId;
            mentryId = entryId;
            mcurrentPlaybackTime = 0;
            mPlayerWidth = playerWidth;
            mPlayerHeight = playerHeight;
            mKs = ks;
            Logger.d("mserverURL=" + mserverURL);
            Logger.d("muiConfId=" + muiConfId);
            Logger.d("mpartnerId=" + mpartnerId);
            Logger.d("mentryId=" + mentryId);
            Logger.d("mPlayerWidth=" + mPlayerWidth);
            Logger.d("playerHeight=" + mPlayerHeight);
            // The session key is a secret; only log whether it is present
            Logger.d("mKs=" + (mKs == null ? "null" : "<hidden>"));

            new Thread(new Runnable() {
                @Override
                public void run() {

                    handler.post(new Runnable() {
                        public void run() {
                            if (mWebView != null) {
                                // Loading is stopped before the URL is read, so the page that
                                // announced the player is the one handed on.
                                mWebView.stopLoading();
                            }
                            WebView vb = (WebView) Constants.mVPView.findViewById(R.id.vpwebview);
                            vb.loadUrl(mWebView.getUrl());
                            // The synthetic BACK key is injected later from its own thread, so it
                            // is not delivered before startActivity below is issued.
                            onSimulateBack();

                            Intent i = new Intent(HmHomeActivity.this, VideoPlayerActivity.class);
                            if (mWebView != null) {
                                i.putExtra("URL", mWebView.getUrl());
                            }
                            startActivity(i);
                        }
                    });
                }
            }).start();

        }

    }

    private class CustomeGestureDetector extends GestureDetector.SimpleOnGestureListener {
        // 在这里实现识别各种手势的算法

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling counts when it covers more than 100 px on an axis at more than 800 px/s on
            // that axis. For example, x moving from 500 to 350 with velocityX of -1200 gives 150
            // and 1200, so rightSlider is true and the method returns true.
            boolean result = false;
            if (e1 != null && e2 != null) {
                // Multi-touch flings, and calls with a null event, are not handled and return
                // false.
                if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                    return false;
                }
                try {
                    // 参数解释：
                    // e1：第1个ACTION_DOWN MotionEvent
                    // e2：最后一个ACTION_MOVE MotionEvent
                    // velocityX：X轴上的移动速度，像素/秒
                    // velocityY：Y轴上的移动速度，像素/秒

                    boolean rightSlider = e1.getX() - e2.getX() > 100
                            && Math.abs(velocityX) > 800; // 左滑
                    boolean leftSlider = e2.getX() - e1.getX() > 100
                            && Math.abs(velocityX) > 800; // 右滑
                    boolean upSlider = e1.getY() - e2.getY() > 100
                            && Math.abs(velocityY) > 800; // 上滑
                    boolean downSlider = e2.getY() - e1.getY() > 100
                            && Math.abs(velocityY) > 800; // 下滑
                    if (rightSlider) {
                        result = true;
                    } else if (leftSlider) {
                        result = true;
                    } else if (upSlider) {
                        result = true;
                    } else if (downSlider) {
                        result = true;
                    } else {
                        result = false;
                    }
                } catch (Exception e) {
                }
            }
            return result;
        }
    }


}
