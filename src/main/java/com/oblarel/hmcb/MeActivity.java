/*
 * Hosts a profile page in a WebView with pull-to-refresh, page sharing, full-screen HTML5 video
 * and a JavaScript bridge named NextTv through which the page calls native code to share, switch
 * tabs, open the video player or open login. A progress dialog covers the first load and is closed
 * by whichever comes first: the onPageFinished callback or a 500 ms timer thread that messages the
 * UI handler. Full-screen video moves between the WebView and customViewContainer through the
 * chrome client, with mCustomView marking that state. A floating player layout, guarded by
 * mIsFloatViewShow, is resized on rotation, paused with the activity and torn down on navigation
 * or back.
 */
package com.oblarel.hmcb;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.kaltura.playersdk.PlayerViewController;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * The activity is its own click listener, so the share popup's item clicks come back to onClick.
 */
public class MeActivity extends Activity implements View.OnClickListener {

    private WebView mWebView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressDialog mProgressDialog;
    private SharePopupWindow mPopWindow;
    private ImageView mBackImg;
    /**
     * Written by onVideoClick on the bridge thread and read later by the runnable it posts to the
     * UI thread.
     */
    private String mVideoURL;
    private PlayerViewController mPlayerView;
    private Boolean mIsFullScreen = false;
    private WindowManager mWindowManager;
    /**
     * Layout params that the floating layout returns to whenever the screen goes back to portrait,
     * both in onConfigurationChanged and in onKeyDown.
     */
    private WindowManager.LayoutParams wmParams;
    private LinearLayout mFloatLayout;
    /**
     * The player fields from here through mKs are filled only by playerReady and are logged there.
     */
    private String mserverURL;
    private String muiConfId;
    private String mpartnerId;
    private String mentryId;
    private String mKs;
    private Typeface mTypeface;
    /**
     * Non-null exactly while a full-screen video view from the chrome client is attached to
     * customViewContainer; inCustomView tests this.
     */
    private View mCustomView;
    private FrameLayout customViewContainer;
    /**
     * Saved in onShowCustomView and called in onHideCustomView, so the WebView learns that its
     * full-screen view was removed.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private myWebChromeClient mWebChromeClient;

    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage and every runnable posted to it run on the UI thread. That is why the bridge
     * methods route their UI work through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message closes the dialog only if it is still up. Nulling the field turns the
            // other dismiss path in onPageFinished into a no-op.
            if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
                if (mWebView != null)
                    mWebView.setEnabled(true);
            }
        }
    };

    private String mCookies = null;
    /**
     * Reset to 0 on every page start, on playerReady and when back removes the floating player.
     */
    private float mcurrentPlaybackTime = 0;
    /**
     * Time of the last "press again to exit" toast, compared against the current time in
     * showExitDialog.
     */
    private long mExitTime = 0;
    /**
     * Every block in this activity that touches mWindowManager, mFloatLayout or the floating
     * mPlayerView checks this flag together with !isFinishing().
     */
    private boolean mIsFloatViewShow = false;
    private int mgbheight = 0;
    /**
     * Player size reported by the page through playerReady.
     */
    private int mPlayerHeight = 0;
    private int mPlayerWidth = 0;

    /**
     * The order matters: the layout must exist before findViewById, and doWebViewSetup must run
     * before loadUrl so the first load already has the client, bridge and cache settings. The
     * dialog and the disabled WebView are undone by whichever of the two dismiss paths fires
     * first.
     */
    @SuppressLint("InflateParams")
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_me);

        mTypeface = Typeface.createFromAsset(getAssets(), "fonts/yahei.ttf");
        // Starts locked to portrait. Full-screen video switches to landscape in onShowCustomView,
        // and onHideCustomView restores this lock.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        mWebView = (WebView) findViewById(R.id.mewebview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.meswipe_container);
        customViewContainer = (FrameLayout) findViewById(R.id.mecustomViewContainer);
        doWebViewSetup();
        mWebView.loadUrl(getPageUrl());
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("数据加载中，请稍候。。。");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            // Touch input on the page is blocked until one of the dismiss paths re-enables it.
            mWebView.setEnabled(false);
        }

        // Fallback timer. If the sleep is interrupted, the exception is ignored and the message is
        // still sent, so the dialog closes early.
        new Thread() {
            public void run() {
                try {
                    sleep(500);
                } catch (Exception e) {
                }
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Protected, so a subclass can supply another start page. onCreate loads whatever this
     * returns.
     */
    protected String getPageUrl() {
        return "http://video.example/mobile-app/pages/user-profile.html";
    }

    /**
     * Builds a fresh popup each time, with its height fixed at 300 px.
     */
    private void showPopupWindow(View v) {
        mPopWindow = new SharePopupWindow(MeActivity.this, MeActivity.this);
        mPopWindow.setHeight(300);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Show at the top of the sharebutton
        mPopWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - mPopWindow.getHeight());
        // Clearing the reference on dismiss drops the closed popup, so onClick may only run its
        // share branches while a popup is showing.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopWindow = null;
            }
        });
    }


    /**
     * Instrumentation.sendKeyDownUpSync may not be called from the main thread, so the injected
     * back key is sent from a new thread. Failures are only logged.
     */
    private void onSimulateBack() {
        new Thread() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                } catch (Exception e) {
                    Logger.e("Exception when onBack"
                            + e.toString());
                }
            }
        }.start();
    }

    /**
     * Each share branch first calls mPopWindow.dismiss(), which requires a popup to exist, and
     * then shares the WebView's current title and URL. Unknown ids fall through with no action.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            // WXSceneSession sends the link to a single WeChat chat.
            case R.id.ll_wechat: {
                mPopWindow.dismiss();
                if (mWebView == null)
                    Toast.makeText(MeActivity.this, "无法分享你的网页", Toast.LENGTH_SHORT).show();
                else
                    share2webchat(SendMessageToWX.Req.WXSceneSession, mWebView.getTitle(), mWebView.getUrl());
                break;
            }

            // WXSceneTimeline posts the link to WeChat Moments.
            case R.id.ll_wechat_friend: {
                mPopWindow.dismiss();
                if (mWebView == null)
                    Toast.makeText(MeActivity.this, "无法分享你的网页", Toast.LENGTH_SHORT).show();
                else
                    share2webchat(SendMessageToWX.Req.WXSceneTimeline, mWebView.getTitle(), mWebView.getUrl());
                break;
            }

            // Hands off to WBShareActivity rather than calling an SDK here.
            case R.id.ll_sinaweibo: {
                mPopWindow.dismiss();
                if (mWebView == null)
                    Toast.makeText(MeActivity.this, "无法分享你的网页", Toast.LENGTH_SHORT).show();
                else
                    share2SinaWeibo(mWebView.getTitle(), mWebView.getUrl());
                break;
            }
        }
    }

    /**
     * Acts only while the floating layout is shown. Portrait puts back the saved wmParams;
     * landscape stretches the layout over the whole screen and sets the fullscreen window flag.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mIsFloatViewShow && !isFinishing()) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            } else {
                // Built fresh on each rotation. FLAG_NOT_FOCUSABLE keeps key events going to the
                // activity, so onKeyDown still sees the back key while the overlay covers the
                // screen.
                WindowManager.LayoutParams tmpParams = new WindowManager.LayoutParams();
                tmpParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 设置window type
                tmpParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
                tmpParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 设置Window
                tmpParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗显示的停靠位置为左侧置顶
                tmpParams.x = 0;
                tmpParams.y = 0;
                tmpParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                tmpParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                mWindowManager.updateViewLayout(mFloatLayout, tmpParams);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Leaving full-screen video first lets the chrome client detach the view and notify the
        // WebView through its callback.
        if (inCustomView()) {
            hideCustomView();
        }
        if (mIsFloatViewShow && !isFinishing()) {
            if (mPlayerView != null) {
                mPlayerView.removePlayer();
                mPlayerView = null;
            }

            mWindowManager.removeView(mFloatLayout);
        }
    }

    /**
     * Creates the shared WeChat API object in Constants.api only once, on the first call. It is
     * then registered with the app id only when WeChat is installed and supports the API;
     * otherwise a toast explains why.
     */
    private void regToWx() {
        if (Constants.api == null)
            Constants.api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

        if (!Constants.api.isWXAppInstalled()) {
            Toast.makeText(this, "请先安装微信应用", Toast.LENGTH_SHORT).show();
        } else if (!Constants.api.isWXAppSupportAPI()) {
            Toast.makeText(this, "请先更新微信应用", Toast.LENGTH_SHORT).show();
        } else {
            Constants.api.registerApp("YOUR_WECHAT_APP_ID");
        }
    }

    /**
     * Calls regToWx on every share. Only the install check gates sending; when WeChat is missing,
     * both this toast and the one from regToWx are queued.
     */
    private void share2webchat(int flag, String title, String linkurl) {
        regToWx();
        Logger.d("share2webchat=" + flag);
        if (!Constants.api.isWXAppInstalled())
            Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
        else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = linkurl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            // The page title serves as both title and description, and the thumbnail is the
            // launcher icon.
            msg.title = title;
            msg.description = title;
            Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_launcher);
            msg.setThumbImage(thumb);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds gives each request its own transaction string.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // The flag passed in by onClick picks the scene: chat or Moments.
            req.scene = flag;
            Constants.api.sendReq(req);
        }
    }

    private void share2SinaWeibo(String title, String url) {
        Intent i = new Intent(MeActivity.this, WBShareActivity.class);
        // WBShareActivity receives the share as intent extras: type 1, "Title" and "URL".
        i.putExtra("key_share_type", 1);
        i.putExtra("Title", title);
        i.putExtra("URL", url);
        startActivity(i);
    }


    public boolean inCustomView() {
        return (mCustomView != null);
    }

    //不显示视频时调用，退出全屏
    public void hideCustomView() {
        mWebChromeClient.onHideCustomView();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void doWebViewSetup() {
        // Java assertions run only when assertions are enabled, so these usually do not stop
        // execution.
        assert mWebView != null;
        assert mSwipeRefreshLayout != null;

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        Constants.setWebViewUserAgentString(mWebView);

        // Pull-to-refresh picks the cache mode from connectivity: LOAD_DEFAULT when online, and
        // LOAD_CACHE_ELSE_NETWORK when offline, which serves cached copies even if they are stale.
        // It then reloads the current URL.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Constants.isNetworkAvailable(MeActivity.this))
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                else
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                // Before KitKat, automatic image loading is turned off, so text renders first and
                // onPageFinished turns images back on.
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
                // Runs the page's own function to hide its header menu after every finished load,
                // including refreshes and back navigation.
                mWebView.loadUrl("javascript: asian_hide_header_menu()");
                // Stops the pull-to-refresh spinner that the refresh gesture started.
                mSwipeRefreshLayout.setRefreshing(false);
                if (Constants.isNetworkAvailable(MeActivity.this))
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                else
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                // Re-enables the images that were deferred on pre-KitKat devices.
                if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                }
                // The second dismiss path for the first-load dialog; the handler is the other.
                if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                    mWebView.setEnabled(true);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.d("page start loading!");
                super.onPageStarted(view, url, favicon);
                // Any new navigation resets the playback time and, if the floating player is up,
                // releases it, removes its layout and locks portrait again.
                mcurrentPlaybackTime = 0;
                if (mIsFloatViewShow && !isFinishing()) {
                    if (mPlayerView != null) {
                        mPlayerView.removePlayer();
                        mPlayerView = null;
                    }

                    mWindowManager.removeView(mFloatLayout);
                    mIsFloatViewShow = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only when offline, a javascript: URL assigns the styled message markup to
                // document.body.innerHTML. Errors while online get only the default handling from
                // super.
                if (!Constants.isNetworkAvailable(MeActivity.this)) {
                    String html = "<style>\n" +
                            "   .content{   \n" +
                            "   position:absolute;  \n" +
                            "   top:50%;  \n" +
                            "   width:100%;  \n" +
                            "   height:100px; \n" +
                            "   text-align:center; \n" +
                            "</style>\n" +
                            "<div class='content'>OOPS,连接失败,请检查网络状态......</div>";
                    view.loadUrl("javascript:document.body.innerHTML=\"" + html + "\"");
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(final WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts any load whose certificate fails to validate, so such pages
                // never display.
                handler.cancel();
            }

        });


        // Remote content debugging is enabled only on API 19 and above, and only in builds flagged
        // debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Uses the same connectivity-based cache rule as refresh and onPageFinished, applied here
        // before the first load.
        if (Constants.isNetworkAvailable(MeActivity.this))
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        else
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWebView.getSettings().setLoadsImagesAutomatically(false);
        }
        mWebView.getSettings().setDatabaseEnabled(true);

        // getDir creates private "app_"-prefixed directories, which serve as the WebView's
        // database and app cache locations.
        String dbPath = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        String appCacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        mWebView.getSettings().setDatabasePath(dbPath);
        //支持文件存储
        mWebView.getSettings().setAllowFileAccess(true);
        //设置缓存地址
        mWebView.getSettings().setAppCachePath(appCacheDir);

        // Exposed to page scripts as window.NextTv. On API 17 and above, only methods annotated
        // @JavascriptInterface are reachable from JavaScript.
        mWebView.addJavascriptInterface(new JavaScriptNextTv(this), "NextTv");
        // Kept in a field because hideCustomView calls its onHideCustomView directly.
        mWebChromeClient = new myWebChromeClient();
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSaveFormData(true);
    }

    /**
     * WebView invokes these methods on its own background thread, not the UI thread. Most of them
     * therefore post their UI work to the activity's handler.
     */
    final class JavaScriptNextTv {
        Context mContext;

        JavaScriptNextTv(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public boolean isWifiConnected() {
            // Returns false when no network is active; for example, mobile data only gives
            // TYPE_MOBILE and false, while active Wi-Fi gives true.
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return ((networkInfo != null) && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI));
        }

        @JavascriptInterface
        public void onSocialShare() {
            Logger.d("onSocialShare");
            new Thread(new Runnable() {

                @Override
                public void run() {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            Intent i = new Intent(MeActivity.this, SocialShareActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (mWebView != null) {
                                i.putExtra("Title", mWebView.getTitle());
                                i.putExtra("URL", mWebView.getUrl());
                            }
                            startActivity(i);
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

                        @Override
                        public void run() {
                            Constants.mMainActiviy.mainTab.check(R.id.radio_button4);
                        }
                    });
                }
            }).start();
        }

        @JavascriptInterface
        public void onVideoClick(String videoURL) {
            Logger.d("onVideoClick=" + videoURL);
            mVideoURL = videoURL;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            Intent i = new Intent(MeActivity.this, VideoPlayerActivity.class);
                            i.putExtra("URL", mVideoURL);
                            startActivity(i);
                        }
                    });
                }
            }).start();
        }

        @JavascriptInterface
        public void playerReady(String serverURL, String uiConfId, String partnerId, String entryId, int pWidth, int pHeight, String ks) {
            mserverURL = serverURL;
            muiConfId = uiConfId;
            mpartnerId = partnerId;
            mentryId = entryId;
            mcurrentPlaybackTime = 0;
            mPlayerWidth = pWidth;
            mPlayerHeight = pHeight;
            mKs = ks;
            Logger.d("mserverURL=" + mserverURL);
            Logger.d("muiConfId=" + muiConfId);
            Logger.d("mpartnerId=" + mpartnerId);
            Logger.d("mentryId=" + mentryId);
            Logger.d("mPlayerWidth=" + mPlayerWidth);
            Logger.d("playerHeight=" + mPlayerHeight);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (mWebView != null)
                                mWebView.stopLoading();

                            WebView vb = (WebView) Constants.mVPView.findViewById(R.id.vpwebview);
                            vb.loadUrl(mWebView.getUrl());
                            // The back key is injected asynchronously from another thread, so this
                            // code does not fix when it arrives relative to the activity start
                            // below.
                            onSimulateBack();
                            Intent i = new Intent(MeActivity.this, VideoPlayerActivity.class);
                            if (mWebView != null)
                                i.putExtra("URL", mWebView.getUrl());
                            startActivity(i);
                        }
                    });
                }
            }).start();
        }

        @JavascriptInterface
        public void onLoginClick() {
            Logger.d("onLoginClick");
            Intent i = new Intent(MeActivity.this, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }

    }


    @Override
    protected void onPause() {
        super.onPause();

        // Pausing the WebView suspends its processing while the activity is in the background;
        // onResume undoes this.
        if (mWebView != null)
            mWebView.onPause();
        // Saves the floating player's position and hides its layout; onResume shows the layout and
        // resumes the player.
        if (mIsFloatViewShow && !isFinishing()) {
            mPlayerView.releaseAndSavePosition();
            mFloatLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mWebView != null)
            mWebView.onResume();
        if (mIsFloatViewShow && !isFinishing()) {
            mFloatLayout.setVisibility(View.VISIBLE);
            mPlayerView.resumePlayer();
        }
    }

    /**
     * Back is always consumed. In landscape with the floating player showing, it only returns the
     * layout to portrait. Otherwise it removes the floating player, then leaves full-screen video,
     * goes back in WebView history, or starts the double-press exit, in that order of preference.
     * Other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && mIsFloatViewShow && !isFinishing()) {
                mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                mIsFullScreen = false;
                // After 5000 ms the sensor may rotate the screen again, so the portrait lock holds
                // only briefly.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }, 5000);

            } else {

                if (mIsFloatViewShow && !isFinishing()) {
                    mcurrentPlaybackTime = 0;
                    if (mPlayerView != null) {
                        mPlayerView.removePlayer();
                        mPlayerView = null;
                    }

                    mWindowManager.removeView(mFloatLayout);
                    mIsFloatViewShow = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }


                if (inCustomView()) {
                    hideCustomView();
                } else if (mCustomView == null && (mWebView != null) && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    showExitDialog(this);
                }
            }
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }

    private void showExitDialog(Context context) {
        // The first press shows the toast, because mExitTime starts at 0. For example, a toast at
        // t=10000 and a second press at 11500 gives 1500, which is not over 2000, so the activity
        // finishes and System.exit(0) ends the process. A press at 12500 gives 2500 and shows the
        // toast again.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.again_to_exit), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    class myWebChromeClient extends WebChromeClient {
        private Bitmap mDefaultVideoPoster;
        private View mVideoProgressView;

        /**
         * Shows the alert text as a toast and confirms at once. Returning true stops the WebView
         * from showing its own dialog, so the page script continues immediately.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            Toast.makeText(MeActivity.this, message, Toast.LENGTH_SHORT).show();
            result.confirm();
            return true;
        }


        /**
         * The orientation-aware overload just forwards, so both paths share one implementation.
         */
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }


        //视频播放相关的方法

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Landscape is requested even when the view is rejected below. If a custom view is
            // already attached, the new one is refused by calling its callback at once.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            //如果一个视图已经存在，那么立刻终止
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mCustomView = view;
            mWebView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;
        }


        @Override
        public View getVideoLoadingProgressView() {
            // The loading view is inflated once and then reused for every video.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(MeActivity.this);
                mVideoProgressView = inflater.inflate(R.layout.video_progress, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onHideCustomView() {
            // Portrait is requested before the early return, so the lock is restored even when no
            // custom view is showing. Otherwise the steps are: show the WebView, hide and detach
            // the custom view, notify the WebView through the saved callback, and clear
            // mCustomView so inCustomView reads false.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            super.onHideCustomView();
            if (mCustomView == null)//不是全屏播放状态
                return;
            mWebView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);
            mCustomView.setVisibility(View.GONE);
            customViewContainer.removeView(mCustomView);
            customViewCallback.onCustomViewHidden();
            mCustomView = null;
        }
    }

    /**
     * Reports a fling only when it moved more than 100 px along an axis with a speed above 800
     * px/s on that axis; horizontal moves are checked first. For example, x going from 500 to 350
     * at velocityX -1200 gives 150 > 100 and 1200 > 800, so it returns true. Multi-touch or
     * missing events return false.
     */
    private class CustomeGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            if (e1 == null || e2 == null)
                return false;

            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                return false;
            } else {
                try {
                    if ((e1.getX() - e2.getX() > 100)
                            && Math.abs(velocityX) > 800) { // 当手指从右向左滑的时候
                        // 向左滑
                        return true;
                    } else if ((e2.getX() - e1.getX() > 100)
                            && Math.abs(velocityX) > 800) { // 当手指从左向右滑的时候
                        // 向右滑
                        return true;
                    } else if ((e1.getY() - e2.getY() > 100)
                            && Math.abs(velocityY) > 800) { // 当手指从下向上滑的时候
                        // 向上滑
                        return true;
                    } else if ((e2.getY() - e1.getY() > 100)
                            && Math.abs(velocityY) > 800) { // 当手指从上向下滑的时候
                        // 向下滑
                        return true;
                    }
                } catch (Exception e) {
                }
                return false;// 结束
            }
        }
    }
}
