/*
 * Shows a web page in a shared WebView and, when the page's script reports a video, plays it in a
 * player placed in a system overlay window above the activity. onCreate attaches the shared
 * Constants.mVPView, configures the WebView through doWebViewSetup and loads the URL from the
 * intent. The WebViewClient adds an overlay back button when a page finishes and removes overlays
 * when a new page starts. The script bridge method JavaScriptNextTv.playerReady stores the player
 * settings and calls createFloatView, whose playhead events drive timed hotspot images read from
 * the asset json/data.json. Lifecycle and key handlers share the flags mIsFloatViewShow, mIsVideo
 * and mIsFullScreen to decide which overlays to hide, show or remove.
 */
package com.oblarel.hmcb;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.oblarel.hmcb.server.listeners.JsonRequestCallback;
import com.oblarel.hmcb.server.processors.GetWatermarkUrlsProcessor;
import com.oblarel.hmcb.server.processors.SendApiDataProcessor;
import com.oblarel.hmcb.volley.Volley;
import com.kaltura.playersdk.KPPlayerConfig;
import com.kaltura.playersdk.PlayerViewController;
import com.kaltura.playersdk.events.KPEventListener;
import com.kaltura.playersdk.events.KPlayerState;
import com.kaltura.playersdk.types.KPError;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerActivity extends Activity implements View.OnClickListener{

    /**
     * Request code for the overlay permission screen opened before the page back button is added;
     * onActivityResult then calls createBackView or finishes the activity.
     */
    private static final int REQUEST_CODE_BACK = 110;
    /**
     * Watermark image address, filled from getWatermarkUrl's response; while it is still null,
     * setWatermarkImage falls back to the copy saved in shared preferences.
     */
    private String murl = null;
    private WebView mWebView;
    private ImageView mBackImg;
    private WindowManager mWindowManager;
    /**
     * After createFloatView this holds the portrait layout of the floating player; fullscreen and
     * landscape handling apply a temporary full-window layout and later restore this one.
     */
    private WindowManager.LayoutParams wmParams;

    /**
     * Request code for the overlay permission screen opened from playerReady; a granted result
     * leads to createFloatView.
     */
    private static final int REQUEST_CODE = 111;
    private PlayerViewController mPlayerView;
    private FrameLayout customViewContainer;
    private LinearLayout mFloatLayout;
    private RelativeLayout mRelativeLayout;
    /**
     * Player settings passed in by playerReady and read by createFloatView to build the
     * KPPlayerConfig.
     */
    private String mserverURL;
    private String muiConfId;
    private String mpartnerId;
    private String mentryId;
    private String mKs;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private SharePopupWindow mPopWindow;
    private ProgressDialog mProgressDialog;
    private String mVideoURL;
    private LocationManager mLocationManager;
    private LocationListener mLocationListener;
    private String mProviderName;

    private Typeface mTypeface;
    /**
     * Watermark size in pixels from dimension resources; these are static, so each instance of the
     * activity rewrites the same values in onCreate, and fullscreen scales both by 1.8.
     */
    private static int mWatermarkHeight;
    private static int mWatermarkWidth;
    private ImageView mWatermarkImg;
    private ImageLoader mImageLoader;

    /**
     * Main-thread handler: each message dismisses the progress dialog if it is showing and
     * re-enables the WebView. The bridge methods also post Runnables here so their view work runs
     * on the main thread rather than on the script's thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(mProgressDialog!=null && mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
                mProgressDialog = null;
                if(mWebView!=null) {
                    mWebView.setEnabled(true);
                }
            }
        }
    };

    private String mCookies = null;
    /**
     * Last playhead time in seconds from the player. doJsonView compares it with each hotspot's
     * start and end, and it is reset to 0 when playback ends, a page starts or the player is
     * closed.
     */
    private float mcurrentPlaybackTime = 0;
    /**
     * Last player state text; the pause and destroy code releases the player when this reads
     * "canplay" and the playback time is still 0.
     */
    private String mCurrentState;
    /**
     * Set by playerReady once the page reports a video; while it is true, the WebView client and
     * lifecycle code neither create nor remove the page's overlay back window.
     */
    private boolean mIsVideo = false;
    private double mlatitude = 0.0;
    private double mlongtitude = 0.0;
    /**
     * True from createFloatView until the floating layout is removed; the handlers that touch
     * mFloatLayout, mRelativeLayout or the hotspots check it first.
     */
    private boolean mIsFloatViewShow = false;
    /**
     * Hotspot records parsed by parseJson, each a map of string fields; stays null if the asset
     * cannot be parsed.
     */
    private List<Map<String, String>> mJsonData;
    private int mgbheight = 0;
    /**
     * Ad overlay shown by showAdView inside mRelativeLayout; removeJsonView detaches it.
     */
    private RelativeLayout mAdView = null;
    /**
     * Player size reported by the page, used only as an aspect ratio for the floating window's
     * height.
     */
    private int mPlayerHeight = 0;
    private int mPlayerWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐去标题栏
        // The content view is one shared View held in Constants. It must be detached from any
        // earlier parent before setContentView, because a view can have only one parent and adding
        // it again would throw.
        if(Constants.mVPView.getParent()!=null)
        {
            ((ViewGroup)Constants.mVPView.getParent()).removeView(Constants.mVPView);
        }
        setContentView(Constants.mVPView);
        mTypeface = Typeface.createFromAsset(getAssets(), "fonts/yahei.ttf");
        mImageLoader = Volley.getImageLoader();
        // Starts the watermark address request early, so the answer is likely stored before
        // createFloatView needs it.
        getWatermarkUrl();
        mWatermarkHeight = (int)getResources().getDimension(R.dimen.watermark_height);
        mWatermarkWidth = (int)getResources().getDimension(R.dimen.watermark_width);
        // Portrait is locked until a video window appears; createFloatView switches to sensor
        // orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        mWebView = (WebView) Constants.mVPView.findViewById(R.id.vpwebview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) Constants.mVPView.findViewById(R.id.vpswipe_container);
        customViewContainer = (FrameLayout) Constants.mVPView.findViewById(R.id.vpcustomViewContainer);
        doWebViewSetup();
        mVideoURL = getIntent().getStringExtra("URL");
        mWebView.loadUrl(mVideoURL);
        // Parsed here so that mJsonData is ready before any playhead update reaches doJsonView.
        parseJson(this);
        mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // One-shot listener: the first non-null fix is stored for sendApiData, and the listener
        // then unregisters itself; onResume registers it again.
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location loc) {
                Logger.d("onLocationChanged. loc: " +loc);
                if(loc!=null){
                    Logger.d("onLocationChanged. latitude: " +loc.getLatitude()+" , longtitude: "+loc.getLongitude());
                    mlatitude = loc.getLatitude();
                    mlongtitude = loc.getLongitude();
                    if (ContextCompat.checkSelfPermission(VideoPlayerActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        if(mLocationListener!=null){
                            mLocationManager.removeUpdates(mLocationListener);}
                    }
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
                Logger.d("onProviderDisabled. " +provider);

            }

            @Override
            public void onProviderEnabled(String provider) {
                Logger.d("onProviderEnabled. ");
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Logger.d("onStatusChanged. ");
            }

        };
        // Asks for the best enabled provider that matches fine accuracy at low power with bearing,
        // altitude and speed. The name can be null when no provider is enabled, and onResume then
        // requests no updates.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setBearingRequired(true);
        criteria.setAltitudeRequired(true);
        criteria.setSpeedRequired(true);
        criteria.setCostAllowed(false);
        mProviderName = mLocationManager.getBestProvider(criteria, true); // 获取定位提供者
        Logger.d("mProviderName="+mProviderName);
    }

    /**
     * Reverse-geocodes a location to at most one address and joins that address's first two lines.
     * A null location looks up 0,0; an IOException or an empty result returns the empty string.
     */
    private String getLocationCity(Context context, Location location) {
        String cityName = "";
        double lat = 0.0;
        double lng = 0.0;
        List<Address> addList = null;
        if(location!=null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
        }
        Geocoder ge = new Geocoder(context);
        try {
            addList = ge.getFromLocation(lat, lng, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (addList != null && addList.size() > 0) {
            for (int i = 0; i < addList.size(); i++) {
                Address add = addList.get(i);
                cityName += add.getAddressLine(0) + add.getAddressLine(1);
            }
        }
        return cityName;
    }

    /**
     * Reports a page view with the last known coordinates, using the device UUID joined to the app
     * version with a hyphen as the id. onPageFinished calls this on a background thread, so the
     * coordinates are still 0.0 if no fix has arrived. The response is only logged.
     */
    private void sendApiData(){

        SendApiDataProcessor processor = new SendApiDataProcessor(getApplicationContext());
        String uuid = Constants.getDeviceUUID(this) + "-" + Constants.getAppVersion(this);
        JSONObject json = new JSONObject();

        try {
            json.put("action", "view");
            json.put("page", "video-post");
            json.put("latitude", mlatitude);
            json.put("longtitude", mlongtitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Send HTTP request
        processor.request(getApplicationContext(), uuid, json.toString(), new JsonRequestCallback() {

            @Override
            public void onRequestSuccess(JSONObject value) {
                Logger.d(value.toString());

            }

            @Override
            public void onRequestFailed(String errorMessage) {
                Logger.e(errorMessage);
            }
        });

    }

    /**
     * Places the share popup so that its bottom edge meets the top of parent: with parent at
     * screen y 1500 and a height of 300, the popup is drawn at y 1200. The activity is passed to
     * the popup twice. onClick acts only while mPopWindow is non-null, and the dismiss listener
     * clears it.
     */
    private void showPopupWindow(View parent) {

        mPopWindow = new SharePopupWindow(VideoPlayerActivity.this, VideoPlayerActivity.this);
        mPopWindow.setHeight(300);
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        mPopWindow.showAtLocation(parent,Gravity.NO_GRAVITY,location[0], location[1]-mPopWindow.getHeight());
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                mPopWindow = null;
            }
        });
    }

    /**
     * Injects a back key press from a new thread, because Instrumentation's synchronous send must
     * not run on the main thread. The event then reaches onKeyDown like a hardware back press.
     * Failures during injection are only logged.
     */
    private void onSimulateBack() {
        new Thread() {
            @Override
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

    /**
     * Adds a back button as its own non-focusable overlay window, placed at the top-left margins
     * taken from dimension resources. TYPE_SYSTEM_ALERT needs overlay permission, which
     * onPageFinished checks on M and later before calling this. Nothing is added while the
     * activity is finishing.
     */
    private void createBackView(Context context) {
        if(isFinishing()){return;}
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = getWindowManager();
        wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = (int)getResources().getDimension(R.dimen.back_margin_left);
        wmParams.y = (int)getResources().getDimension(R.dimen.back_margin_top);
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mBackImg = new ImageView(context);
        mBackImg.setBackgroundResource(R.mipmap.back);
        mBackImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onSimulateBack();
            }
        });
        mWindowManager.addView(mBackImg, wmParams);
    }

    /**
     * Shows the watermark view and loads the image into it through the Volley image loader; both
     * the view and the loader must exist. The address is the freshly fetched murl, or the saved
     * copy if the request has not answered yet, and it passes through Constants.encode before
     * loading.
     */
    private void setWatermarkImage(){
        String encodedUrl = null;
        if(mWatermarkImg==null){
            Logger.e("Watermark Image is null");
            return;
        }
        if(mImageLoader == null){
            Logger.e("ImageLoader is null");
            return;
        }
        mWatermarkImg.setVisibility(View.VISIBLE);
        if(murl==null){murl = SharedPrefHelper.getString(getApplicationContext(), "watermark-url");}
        try {
            encodedUrl = Constants.encode(murl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Logger.e("UnsupportedEncodingException=" + e.toString());
        }
        mWatermarkImg.getLayoutParams().height = mWatermarkHeight;
        mWatermarkImg.getLayoutParams().width = mWatermarkWidth;
        mImageLoader.get(encodedUrl, ImageLoader.getImageListener(mWatermarkImg, 0, 0));
    }

    /**
     * Fetches the watermark address. The response's data field is kept in murl and saved in shared
     * preferences, so a later launch has a value before its own request returns. Failures are only
     * logged.
     */
    private void getWatermarkUrl(){

        GetWatermarkUrlsProcessor processor = new GetWatermarkUrlsProcessor(getApplicationContext());
        processor.request(getApplicationContext(), new JsonRequestCallback() {
            @Override
            public void onRequestSuccess(JSONObject value) {
                Logger.d(value.toString());
                try{
                    murl = value.getString("data");
                    SharedPrefHelper.set(getApplicationContext(), "watermark-url", murl);
                }catch(JSONException e){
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
     * Builds the floating player window once the page reports a video and overlay drawing is
     * allowed. The window spans the screen width at the top, and its height follows the page's
     * aspect ratio: a 640x360 player on a 1080-pixel-wide screen gets 360*1080/640 = 607 pixels.
     * It then wires the back button and watermark inside the layout, configures the player from
     * the playerReady fields and registers player events.
     */
    private void createFloatView(){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // mgbheight is reset to 0, so the window sits at the very top of the screen.
        mgbheight = 0;
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = getWindowManager();
        wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = 0;
        wmParams.y = mgbheight;
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;     // 屏幕宽度（像素）
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Integer math with the height multiplied first; a zero width from the page would throw
        // ArithmeticException here.
        wmParams.height = mPlayerHeight*width/mPlayerWidth;
        mFloatLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.floatview, null);
        mFloatLayout.setVisibility(View.VISIBLE);
        mWindowManager.addView(mFloatLayout, wmParams);
        mIsFloatViewShow  = true;
        mRelativeLayout = (RelativeLayout) mFloatLayout.findViewById(R.id.RLView);
        // the page's own back window, added by createBackView, gives way to the player's button
        if (mBackImg != null && mBackImg.getParent() != null && !(mBackImg.getParent() instanceof View)) {
            mWindowManager.removeView(mBackImg);
        }
        // From here mBackImg refers to the button inside the floating layout. Because playerReady
        // set mIsVideo first, the !mIsVideo paths in the lifecycle code do not try to remove this
        // button as a window.
        mBackImg = (ImageView) mFloatLayout.findViewById(R.id.back_buton);
        mBackImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onSimulateBack();
            }
        });
        mBackImg.setVisibility(View.VISIBLE);
        mWatermarkImg = (ImageView)mFloatLayout.findViewById(R.id.watermark);
        setWatermarkImage();
        mPlayerView = (PlayerViewController) mFloatLayout.findViewById(R.id.floatplayer);
        mPlayerView.loadPlayerIntoActivity(this);
        KPPlayerConfig config = new KPPlayerConfig(mserverURL,
                muiConfId,
                mpartnerId)
                .setEntryId(mentryId)
                .setKS(mKs);
        // Turns off the player's own large play button and watermark plugins; the visible
        // watermark comes from mWatermarkImg instead.
        config.addConfig("largePlayBtn.plugin", "false");
        config.addConfig("watermark.plugin", "false");
        mPlayerView.initWithConfiguration(config);
        // The touch listener returns true, consuming the event, only when CustomeGestureDetector
        // recognizes a fling; other touches pass on to the player.
        final GestureDetector gestureDetector = new GestureDetector(this, new CustomeGestureDetector());
        mPlayerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        mPlayerView.addEventListener(new KPEventListener() {
            @Override
            public void onKPlayerError(PlayerViewController playerViewController, KPError error) {
                Logger.d("onKPlayerError=" + error.toString());
            }
            @Override
            public void onKPlayerStateChanged(PlayerViewController playerViewController, KPlayerState state) {
                Logger.d(state.toString());
                mCurrentState = state.toString();
                // On "ended" the playhead is reset so hotspots start over, and any hotspot or ad
                // views are cleared.
                if (state.toString().equals("ended")) {
                    mcurrentPlaybackTime = 0;
                    removeJsonView(VideoPlayerActivity.this);
                }
            }
            @Override
            public void onKPlayerPlayheadUpdate(PlayerViewController playerViewController, float currentTime) {
                Logger.d(Float.toString(currentTime));
                mcurrentPlaybackTime = currentTime;
                // Hotspots are placed only in landscape and only for this one entry id; each
                // update re-runs doJsonView, which adds or removes views by time.
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    if(mentryId.equals("0_e0a7hxpm")) {
                        doJsonView(VideoPlayerActivity.this);
                    }
                }
            }
            @Override
            public void onKPlayerFullScreenToggeled(PlayerViewController playerViewController, boolean isFullscreen) {
                Logger.d(Boolean.toString(isFullscreen));
                // Entering fullscreen resizes the overlay to the whole screen, hides the back
                // button and enlarges the watermark by 1.8; leaving restores wmParams and the
                // normal sizes. Each branch forces an orientation and, after 5 seconds, returns to
                // sensor orientation so the user can rotate again.
                if(isFullscreen){
                    mIsFullScreen = true;
                    WindowManager.LayoutParams tmpParams = new WindowManager.LayoutParams();
                    tmpParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                    tmpParams.format = PixelFormat.RGBA_8888;
                    tmpParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    tmpParams.gravity = Gravity.LEFT | Gravity.TOP;
                    tmpParams.x = 0;
                    tmpParams.y = 0;
                    tmpParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    tmpParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                    mWindowManager.updateViewLayout(mFloatLayout, tmpParams);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    mBackImg.setVisibility(View.INVISIBLE);
                    mWatermarkImg.getLayoutParams().height = (int)(mWatermarkHeight*1.8);
                    mWatermarkImg.getLayoutParams().width = (int)(mWatermarkWidth*1.8);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }, 5000);
                }else{
                    mIsFullScreen = false;
                    mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    mBackImg.setVisibility(View.VISIBLE);
                    mWatermarkImg.getLayoutParams().height = mWatermarkHeight;
                    mWatermarkImg.getLayoutParams().width = mWatermarkWidth;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }, 5000);
                }
            }
        });
    }

    /**
     * Handles taps in the share popup. Each branch acts only while the popup is open, dismisses it
     * first, and then shares the WebView's current title and URL. The last entry opens
     * SocialShareActivity as a new task, passing those values when the WebView exists.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_wechat:
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                    if(mWebView==null){Toast.makeText(this, "无法分享你的网页", Toast.LENGTH_SHORT).show();}
                    else{share2webchat(SendMessageToWX.Req.WXSceneSession, mWebView.getTitle(), mWebView.getUrl());}
                }
                break;

            case R.id.ll_wechat_friend:
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                    if(mWebView==null){Toast.makeText(this, "无法分享你的网页", Toast.LENGTH_SHORT).show();}
                    else{share2webchat(SendMessageToWX.Req.WXSceneTimeline, mWebView.getTitle(), mWebView.getUrl());}
                }
                break;

            case R.id.ll_sinaweibo:
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                    if(mWebView==null){Toast.makeText(this, "无法分享你的网页", Toast.LENGTH_SHORT).show();}
                    else{share2SinaWeibo(mWebView.getTitle(), mWebView.getUrl());}
                }
                break;

            case R.id.ll_addmore:
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                    Intent i =new Intent(this, SocialShareActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if(mWebView!=null){
                        i.putExtra("Title",mWebView.getTitle());
                        i.putExtra("URL",mWebView.getUrl());
                    }
                    startActivity(i);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles rotation while the floating player is up. Portrait restores the small window, drops
     * hotspots and the ad, and shows the back button. Landscape expands the overlay over the whole
     * screen with the enlarged watermark, matching the fullscreen event handler. The platform
     * delivers this callback only for changes the activity declares it handles.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.d("onConfigurationChanged=" + newConfig.orientation);
        super.onConfigurationChanged(newConfig);

        if(mIsFloatViewShow){
            if(isFinishing()){return;}
            if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
                removeJsonView(this);
                mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mBackImg.setVisibility(View.VISIBLE);
                mWatermarkImg.getLayoutParams().height = mWatermarkHeight;
                mWatermarkImg.getLayoutParams().width = mWatermarkWidth;
            }else{
                WindowManager.LayoutParams tmpParams = new WindowManager.LayoutParams();
                tmpParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                tmpParams.format = PixelFormat.RGBA_8888;
                tmpParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                tmpParams.gravity = Gravity.LEFT | Gravity.TOP;
                tmpParams.x = 0;
                tmpParams.y = 0;
                tmpParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                tmpParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                mWindowManager.updateViewLayout(mFloatLayout, tmpParams);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mBackImg.setVisibility(View.INVISIBLE);
                mWatermarkImg.getLayoutParams().height = (int)(mWatermarkHeight*1.8);
                mWatermarkImg.getLayoutParams().width = (int)(mWatermarkWidth*1.8);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves web fullscreen first, so the custom view is detached and its callback told.
        if (inCustomView()) {
            hideCustomView();
        }
        removeJsonView(this);
        // Windows are removed here only while isFinishing() is false, which covers destruction
        // without finish(); the back key path removes its windows itself before calling finish().
        if (mIsFloatViewShow && !isFinishing()){
            if(mPlayerView!=null){mPlayerView.releaseAndSavePosition();}
            mWindowManager.removeView(mFloatLayout);}
        if(!mIsVideo && !isFinishing()) {if(mBackImg != null){mWindowManager.removeView(mBackImg);}}
        // A player that reached "canplay" but never advanced is released one second later through
        // a delayed post.
        if(mCurrentState!=null && mCurrentState.equals("canplay") && mcurrentPlaybackTime == 0){
            if(mPlayerView!=null) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mPlayerView.releaseAndSavePosition();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Creates the shared share API object in Constants.api once. The app is registered only when
     * the client app is installed and supports the API; otherwise a toast asks the user to install
     * or update it.
     */
    private void regToWx() {
        if (Constants.api == null) {
            Constants.api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        }
        if (!Constants.api.isWXAppInstalled()) {
            Toast.makeText(this, "请先安装微信应用", Toast.LENGTH_SHORT).show();
        }else if (!Constants.api.isWXAppSupportAPI()) {
            Toast.makeText(this, "请先更新微信应用", Toast.LENGTH_SHORT).show();
        } else {
            Constants.api.registerApp("YOUR_WECHAT_APP_ID");
        }
    }

    /**
     * Sends the page as a web link message, using the title as both title and description and the
     * launcher icon as thumbnail; flag selects the chat session or the timeline scene. The
     * transaction id is the current time in milliseconds, so each request differs. When sharing is
     * not possible it returns silently after regToWx's toast.
     */
    private void share2webchat(int flag, String title,String url) {
        regToWx();
        Logger.d("share2webchat=" + flag);
        if (!Constants.api.isWXAppInstalled() || !Constants.api.isWXAppSupportAPI()) 
            return;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = title;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = flag; 
        Constants.api.sendReq(req);
    }

    /**
     * Passes title and URL to WBShareActivity with share type 1.
     */
    private void share2SinaWeibo(String title,String url){
        Intent intent =new Intent(this, WBShareActivity.class);
        intent.putExtra("key_share_type", 1);
        intent.putExtra("Title",title);
        intent.putExtra("URL",url);
        startActivity(intent);

    }

    /**
     * Chrome client that turns page alerts into toasts and moves HTML5 fullscreen video into
     * customViewContainer, swapping visibility with the WebView; mCustomView marks that state.
     */
    class myWebChromeClient extends WebChromeClient {
        private View mVideoProgressView;
        private Bitmap mDefaultVideoPoster;

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Toast.makeText(VideoPlayerActivity.this, message, Toast.LENGTH_SHORT).show();
            // Confirming the result lets the page's script continue, and returning true stops the
            // WebView from showing its own dialog.
            result.confirm();
            return true;
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The orientation the page asked for is ignored; both overloads share one path.
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Landscape is requested before the duplicate check. A second custom view while one is
            // shown is refused at once through its own callback.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); 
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

            // Inflated once and reused for every loading video.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(VideoPlayerActivity.this);
                mVideoProgressView = inflater.inflate(R.layout.video_progress, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onHideCustomView() {
            // Reverses onShowCustomView and informs the page through the stored callback; a call
            // with no custom view shown only resets the orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            super.onHideCustomView();
            if (mCustomView == null)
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
     * Together with hideCustomView, lets onDestroy and the back key leave web fullscreen before
     * anything else.
     */
    public boolean inCustomView() {
        return (mCustomView != null);
    }

    public void hideCustomView() {

        mWebChromeClient.onHideCustomView();
    }

    /**
     * Kept so that hideCustomView can call back into the client; doWebViewSetup sets it.
     */
    private myWebChromeClient mWebChromeClient;
    private View mCustomView;

    /**
     * Configures the WebView before the first load: script enabled, user agent from Constants, a
     * client that manages overlays per page, cache mode by connectivity, storage paths in
     * app-private dirs, the NextTv script bridge and the chrome client. The asserts check only
     * when assertions are enabled, and onCreate must look up both views first.
     */
    private void doWebViewSetup() {
        assert mWebView != null;
        assert mSwipeRefreshLayout != null;

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        Constants.setWebViewUserAgentString(mWebView);
        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.d("UserAgentString=" + view.getSettings().getUserAgentString());
                Logger.d("url=" + url);
                Logger.d("page finished loading!");
                // Runs the page's asian_hide_header_menu script function after every load.
                mWebView.loadUrl("javascript: asian_hide_header_menu()");
                // Cache mode is chosen again for each page: the network when it is available,
                // otherwise cached content even if stale.
                if (Constants.isNetworkAvailable(VideoPlayerActivity.this)) {
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                } else {
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
                // Images that were turned off before KitKat are switched on once the page is done.
                if(!mWebView.getSettings().getLoadsImagesAutomatically()){mWebView.getSettings().setLoadsImagesAutomatically(true);}
                // Non-video pages get an overlay back button. On M and later this needs overlay
                // permission; without it the settings screen opens, and the answer arrives in
                // onActivityResult with REQUEST_CODE_BACK.
                if(!mIsVideo) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(VideoPlayerActivity.this)) {
                            createBackView(VideoPlayerActivity.this);
                        } else {
                            //若没有权限，提示获取.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, REQUEST_CODE_BACK);
                        }
                    } else {
                        createBackView(VideoPlayerActivity.this);
                    }
                }
                // The view report runs off the main thread, and any exception it throws is caught
                // and logged.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sendApiData();
                        } catch (Exception e) {
                            Logger.e("Exception when send data" + e.toString());
                        }
                    }
                }.start();
                // Location updates registered in onResume stop once a page finishes, whether or
                // not a fix arrived.
                if (ContextCompat.checkSelfPermission(VideoPlayerActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if(mLocationListener!=null){
                        mLocationManager.removeUpdates(mLocationListener);}
                }
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.d("page start loading!");
                super.onPageStarted(view, url, favicon);
                mcurrentPlaybackTime = 0;
                removeJsonView(VideoPlayerActivity.this);
                if (mIsFloatViewShow) {
                    if(isFinishing()){return;}
                    if(mPlayerView!=null){mPlayerView.releaseAndSavePosition();}
                    mWindowManager.removeView(mFloatLayout);
                    mIsFloatViewShow = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
                if(!mIsVideo) {
                    if(isFinishing()){return;}
                    if(mBackImg!=null){
                        mWindowManager.removeView(mBackImg);
                    }
                }
            }
            // Only when the device is offline is the page body replaced with a centred
            // connection-failure message; other load errors keep the WebView's default handling.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (!Constants.isNetworkAvailable(VideoPlayerActivity.this)) {
                    String data = "<style>\n" +
                            "   .content{   \n" +
                            "   position:absolute;  \n" +
                            "   top:50%;  \n" +
                            "   width:100%;  \n" +
                            "   height:100px; \n" +
                            "   text-align:center; \n" +
                            "</style>\n" +
                            "<div class='content'>OOPS,连接失败,请检查网络状态......</div>";
                    view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
            // Every SSL error cancels the load, so pages with certificate problems are not shown.
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

        });

        // Remote debugging of web content is turned on only for debuggable builds on KitKat and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        } 

        // Same rule as in onPageFinished, applied to the first load.
        if (Constants.isNetworkAvailable(this)) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } 

        this.mWebView.getSettings().setDomStorageEnabled(true);
        // Before KitKat images are loaded only after the page has finished
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.mWebView.getSettings().setLoadsImagesAutomatically(true);
        }else {
            this.mWebView.getSettings().setLoadsImagesAutomatically(false);
        }

        this.mWebView.getSettings().setDatabaseEnabled(true);
        // getDir creates these app-private directories on demand.
        String dbPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        String appCacheDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();

        this.mWebView.getSettings().setDatabasePath(dbPath);
        this.mWebView.getSettings().setAllowFileAccess(true);
        this.mWebView.getSettings().setAppCachePath(appCacheDir);
        // Exposes JavaScriptNextTv to page scripts under the name NextTv; only its
        // @JavascriptInterface methods can be called from the page.
        this.mWebView.addJavascriptInterface(new JavaScriptNextTv(this), "NextTv");

        mWebChromeClient = new myWebChromeClient();
        this.mWebView.setWebChromeClient(mWebChromeClient);
        this.mWebView.getSettings().setJavaScriptEnabled(true);
        this.mWebView.getSettings().setAppCacheEnabled(true);
        this.mWebView.getSettings().setBuiltInZoomControls(false);
        this.mWebView.getSettings().setSaveFormData(true);
    }

    /**
     * Handles answers from the overlay permission screen: REQUEST_CODE_BACK leads to the back
     * button and REQUEST_CODE to the floating player. If permission is still missing, the shared
     * view is detached so it can be reused, and the activity finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(requestCode == REQUEST_CODE_BACK){
                if (Settings.canDrawOverlays(this)) {
                    Logger.d("onActivityResult success");
                    createBackView(this);
                } else {
                    Logger.e("permission deny "); 
                    ((ViewGroup)Constants.mVPView.getParent()).removeView(Constants.mVPView);
                    finish();
                }
            }else if(requestCode == REQUEST_CODE){
                if (Settings.canDrawOverlays(this)) {
                    Logger.d("onActivityResult success");
                    createFloatView();
                } else {
                    Logger.e("permission deny "); 
                    ((ViewGroup)Constants.mVPView.getParent()).removeView(Constants.mVPView);
                    finish();
                }
            }
        }
    }

    /**
     * Recognizes a single-finger fling that travels more than 100 pixels along one axis at more
     * than 800 pixels per second on that axis. For example, a swipe from x 500 to x 350 at -1200
     * px/s counts. Only the return value matters: true makes the player's touch listener consume
     * the event.
     */
    private class CustomeGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if ((e1 == null) || (e2 == null)) {
                return false;
            }
            if ((e1.getPointerCount() > 1) || (e2.getPointerCount() > 1)) {
                return false;
            } else {
                try {
                    if ((e1.getX() - e2.getX() > 100.0f)
                            && (Math.abs(velocityX) > 800.0f)) {
                        return true;
                    } else if ((e2.getX() - e1.getX() > 100.0f)
                            && (Math.abs(velocityX) > 800.0f)) {
                        return true;
                    } else if ((e1.getY() - e2.getY() > 100.0f)
                            && (Math.abs(velocityY) > 800.0f)) {
                        return true;
                    } else if ((e2.getY() - e1.getY() > 100.0f)
                            && (Math.abs(velocityY) > 800.0f)) {
                        return true;
                    }
                    return false;
                } catch (Exception e) {
                    return false;
                }
            }
        }
    }

    /**
     * Pauses the WebView and hides the overlays rather than removing them, so onResume can show
     * them again. The player is released with its position saved, and location updates stop.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
        if (mIsFloatViewShow && !isFinishing()){
            if(mPlayerView!=null){mPlayerView.releaseAndSavePosition();}
            mFloatLayout.setVisibility(View.GONE);
        }
        // Same delayed release as in onDestroy for a player stuck at "canplay" with no progress.
        if(mCurrentState!=null && mCurrentState.equals("canplay") && mcurrentPlaybackTime == 0){
            if(mPlayerView!=null) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mPlayerView.releaseAndSavePosition();
                    }
                }, 1000);
            }
        }
        if(!mIsVideo && !isFinishing()) {
            if(mBackImg!=null){
                mBackImg.setVisibility(View.GONE);
            }
        }
        if(mLocationManager!=null && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (mLocationListener != null) {
                mLocationManager.removeUpdates(mLocationListener);
            }
        }
    }

    /**
     * Reads a UI version system property by reflection on android.os.SystemProperties, for one
     * manufacturer only. Otherwise, or on any failure, it returns the text "null", not a null
     * reference.
     */
    private static String getProperty() {
        String property = "null";
        if ("Xiaomi".equals(Build.MANUFACTURER)) {
            try {
                Class<?> spClazz = Class.forName("android.os.SystemProperties");
                Method method = spClazz.getDeclaredMethod("get", String.class, String.class);
                property = (String)method.invoke(spClazz, "ro.miui.ui.version.name", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return property;
    }

    /**
     * True when the package manager resolves an activity for the intent, so startActivity will not
     * throw ActivityNotFoundException.
     */
    private boolean isActivityAvailable(Context context, Intent intent) {
        boolean isAvailable = false;
        PackageManager packageManager = this.getPackageManager();
        if (packageManager.resolveActivity(intent, 0) != null) {
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     * Opens the vendor permission editor for this app. When the version property reads "V5", it
     * targets the older editor class and passes the app uid; otherwise it targets the newer class
     * with the package name. The intent starts only if it resolves and the context is an activity.
     */
    private void openMiuiPermissionActivity(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        if ("V5".equals(getProperty())) {
            PackageInfo pInfo = null;
            try {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.e("error:"+e.toString());
            }
            intent.setClassName("com.miui.securitycenter", "com.miui.securitycenter.permission.AppPermissionsEditor");
            intent.putExtra("extra_package_uid", pInfo.applicationInfo.uid);
        } else {
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
        }
        if(isActivityAvailable(context, intent)) {
            if(context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.startActivity(intent);
            }
        }else{
            Logger.e("Intent is not available!");
        }
    }

    /**
     * Opens a vendor system manager screen, only when the intent resolves and the context is an
     * activity.
     */
    private void openHuaweiPermissionActivity(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
        if(isActivityAvailable(context, intent)) {
            if(context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.startActivity(intent);
            }
        }else{
            Logger.e("Intent is not available!");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From KitKat up to before M, overlay permission is checked through app ops. Without it
        // the user is told, the shared view is detached, the activity finishes, and on two known
        // manufacturers their permission screen opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT  < Build.VERSION_CODES.M) {
            boolean isOverlayAllow = getAppOps(this);
            if(!isOverlayAllow){
                Toast toast=Toast.makeText(this,getString(R.string.check_overlay_window_permission),
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
                ((ViewGroup)Constants.mVPView.getParent()).removeView(Constants.mVPView);
                finish();
                Logger.d("Build.MANUFACTURER="+Build.MANUFACTURER);
                if ("Xiaomi".equals(Build.MANUFACTURER)) {
                    openMiuiPermissionActivity(this);
                }else if ("HUAWEI".equals(Build.MANUFACTURER)) {
                    openHuaweiPermissionActivity(this);
                }
            }
        }
        if (mWebView != null) {
            mWebView.onResume();
        }
        // Shows the overlays that onPause hid and resumes the player.
        if (mIsFloatViewShow && !isFinishing()){
            mFloatLayout.setVisibility(View.VISIBLE);
            mPlayerView.resumePlayer();
        }
        if(!mIsVideo && !isFinishing()) {if(mBackImg!=null){mBackImg.setVisibility(View.VISIBLE);}}
        if(mProviderName!=null && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            // Requests updates every 1000 ms with no minimum distance; the listener removes itself
            // after the first fix.
            mLocationManager.requestLocationUpdates(mProviderName, 1000, 0, mLocationListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first leaves landscape player mode: it restores the small window, the back button
        // and the watermark size, and consumes the key. Otherwise it closes the floating player,
        // then leaves web fullscreen if one is shown (consuming the key). Only after that does it
        // remove the page back window, detach the shared view and finish.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && mIsFloatViewShow && !isFinishing()){
                mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mBackImg.setVisibility(View.VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                mIsFullScreen = false;
                mWatermarkImg.getLayoutParams().height = mWatermarkHeight;
                mWatermarkImg.getLayoutParams().width = mWatermarkWidth;
                // Forced portrait holds for 5 seconds before sensor rotation is allowed again.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }, 5000);
                return true;
            }else{
                removeJsonView(this);
                if (mIsFloatViewShow && !isFinishing()){
                    mcurrentPlaybackTime = 0;
                    if(mPlayerView!=null){mPlayerView.releaseAndSavePosition();}
                    mWindowManager.removeView(mFloatLayout);
                    mIsFloatViewShow = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
                if (inCustomView()) {
                    hideCustomView();
                    return true;
                }
                if(!mIsVideo && !isFinishing()) {
                    if(mBackImg!=null){
                        mWindowManager.removeView(mBackImg);
                    }
                }
                ((ViewGroup)Constants.mVPView.getParent()).removeView(Constants.mVPView);
                finish();

            }
        }
        // Other keys reach the default handling, and so does back after finish().
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads a text asset line by line and joins the lines with no separator; on an IOException it
     * returns whatever was read so far, possibly the empty string.
     */
    private static String getJson(Context context, String fileName) {

        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Expects an object with an "ads" array whose entries carry id, start, end, left, top, width,
     * height, img, url and adId, all kept as strings and converted where used. If the text is not
     * valid JSON or has no "ads", mJsonData stays null. A bad entry ends the loop, keeping the
     * records read before it.
     */
    private void parseJson(Context context) {
        String jsonstring = getJson(context, "json/data.json");
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonstring);
            JSONArray array = jsonObject.getJSONArray("ads");
            mJsonData = new ArrayList<Map<String, String>>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", object.getString("id"));
                map.put("start", object.getString("start"));
                map.put("end", object.getString("end"));
                map.put("left", object.getString("left"));
                map.put("top", object.getString("top"));
                map.put("width", object.getString("width"));
                map.put("height", object.getString("height"));
                map.put("img", object.getString("img"));
                map.put("url", object.getString("url"));
                map.put("adId", object.getString("adId"));
                mJsonData.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches mRelativeLayout's direct children for the given id, one by one; mRelativeLayout
     * exists only after createFloatView.
     */
    private boolean checkExist(int viewid) {
        boolean found = false;
        for (int i = 0; i < mRelativeLayout.getChildCount(); i++) {
            View view = mRelativeLayout.getChildAt(i);
            if (view.getId() == viewid) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Only while the floating player is shown, clears the ad overlay and each hotspot view whose
     * id matches a record. Record ids must parse as integers, or Integer.valueOf throws.
     */
    private void removeJsonView(Context context) {
        if(!mIsFloatViewShow){return;}
        if(isFinishing()){return;}
        if(mAdView!=null){mRelativeLayout.removeView(mAdView);}
        for (int i = 0; i < mJsonData.size(); i++) {
            String id = mJsonData.get(i).get("id");
            for (int j = 0; j < mRelativeLayout.getChildCount(); j++) {
                View view = mRelativeLayout.getChildAt(j);
                if (view.getId() == (Integer.valueOf(id))) {
                    mRelativeLayout.removeView(view);
                }
            }
        }
    }

    /**
     * Pauses the player and lays the ad overlay over the player layout. Tapping the background
     * removes it and resumes play; tapping the image opens url in the stock browser class when
     * that resolves, otherwise in any app that handles VIEW. The image is scaled to 60% of screen
     * height: a 400-pixel image on a 1920-pixel screen gets 1152/400 = 2.88.
     */
    private void showAdView(Context context, final String imagepath, final String url) {
        if(!mIsFloatViewShow){return;}
        if(isFinishing()){return;}
        mPlayerView.sendNotification("doPause", null);
        mAdView = (RelativeLayout) getLayoutInflater().inflate(R.layout.overlay_view, null);
        LinearLayout adBackground = (LinearLayout) mAdView.findViewById(R.id.adbackground);
        adBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRelativeLayout.removeView(mAdView);
                mPlayerView.sendNotification("doPlay", null);

            }
        });
        ImageView adImage = (ImageView) mAdView.findViewById(R.id.adimage);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri content_url = Uri.parse(url);
                Intent intent= new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(content_url);
                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                if(isActivityAvailable(VideoPlayerActivity.this, intent)) {
                    startActivity(intent);
                }else{
                    Intent intentdef = new Intent();
                    intentdef.setAction("android.intent.action.VIEW");
                    intentdef.setData(content_url);
                    startActivity(intentdef);
                }
            }
        });
        try {
            String path = "images/"+imagepath;
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open(path);
            Bitmap bmp = BitmapFactory.decodeStream(inputStream);
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            float desheight = metric.heightPixels*0.6f; // 屏幕高度的60%（像素）
            float scale = desheight/bmp.getHeight();
            Bitmap resizebmp = scaleBitmap(bmp, scale);
            adImage.setImageBitmap(resizebmp);
            // An asset or decode failure is ignored; the overlay is still added with an empty
            // image.
            inputStream.close();
        } catch (Exception e) {
        }
        mRelativeLayout.addView(mAdView);

    }

    /**
     * Returns a new bitmap scaled evenly by scale on both axes with filtering.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    /**
     * For each hotspot record, shows a tappable box while the playhead is within start..end
     * seconds and removes it outside that range. Position and size are percentages of the screen:
     * left 10 and width 20 on a 1920-pixel-wide screen give x 192 and a width of 384. The record
     * id is the view id, so checkExist stops repeated updates from adding duplicates. A tap opens
     * showAdView with the record's img and url.
     */
    private void doJsonView(Context context){
        if (mIsFloatViewShow){
            if(isFinishing()){return;}

        }else{
            return;
        }
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        final int screenWidth = metric.widthPixels;     // 屏幕宽度（像素）
        final int screenHeight = metric.heightPixels;   // 屏幕高度（像素）
        AssetManager assetManager = context.getAssets();
        for (int i = 0; i < mJsonData.size(); i++) {
            Map<String, String> map = mJsonData.get(i);
            final String id = map.get("id");
            String start = map.get("start");
            String end = map.get("end");
            String left = map.get("left");
            String top = map.get("top");
            String width = map.get("width");
            String height = map.get("height");
            final String img = map.get("img");
            final String url = map.get("url");
            if (mcurrentPlaybackTime >= Float.valueOf(start) && mcurrentPlaybackTime <= Float.valueOf(end)) {
                if (!checkExist(Integer.valueOf(id))) {

                    final ImageView tmpimg = new ImageView(context);
                    tmpimg.setId(Integer.valueOf(id));
                    // Integer division truncates: 33% of 1080 gives 356 rather than 356.4.
                    tmpimg.setLayoutParams(new ViewGroup.LayoutParams(Integer.valueOf(width)*screenWidth/100, Integer.valueOf(height)*screenHeight/100));
                    tmpimg.setX(Integer.valueOf(left)*screenWidth/100);
                    tmpimg.setY(Integer.valueOf(top)*screenHeight/100);
                    tmpimg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showAdView(VideoPlayerActivity.this, img, url);
                        }
                    });
                    try {
                        String path = "images/box.png";
                        InputStream inputStream = assetManager.open(path);
                        Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                        tmpimg.setImageBitmap(bmp);
                        inputStream.close();
                    } catch (Exception e) {
                    }
                    mRelativeLayout.addView(tmpimg);

                }
            } else if (mcurrentPlaybackTime < Float.valueOf(start) || mcurrentPlaybackTime > Float.valueOf(end)) {
                for (int j = 0; j < mRelativeLayout.getChildCount(); j++) {
                    View view = mRelativeLayout.getChildAt(j);
                    if (view.getId() == Integer.valueOf(id)) {
                        mRelativeLayout.removeView(view);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Adds a leaderboard image with id 100 that slides in from the right, at x = screen width
     * minus 872 and y 30. A tap removes it, and checkExist prevents a second copy.
     */
    private void addAnimationView(Context context){
        if(checkExist(100)){return;}
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int screenWidth = metric.widthPixels;     // 屏幕宽度（像素）
        int heightPixels = metric.heightPixels;   // 屏幕高度（像素）
        AssetManager assetManager = context.getAssets();
        final ImageView tmpimg = new ImageView(context);
        tmpimg.setId(100);
        tmpimg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tmpimg.setX(screenWidth - 872);
        tmpimg.setY(30);
        Animation animEnter = AnimationUtils.loadAnimation(this, R.anim.enter_from_right);
        tmpimg.setAnimation(animEnter);
        tmpimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRelativeLayout.removeView(tmpimg);
            }
        });
        try {
            String path = "images/leaderboard.png";
            InputStream inputStream = assetManager.open(path);
            Bitmap bmp = BitmapFactory.decodeStream(inputStream);
            tmpimg.setImageBitmap(bmp);
            inputStream.close();
        } catch (Exception e) {
        }
        mRelativeLayout.addView(tmpimg);
    }

    /**
     * Same as addAnimationView, using id 101 and leaderboardone.jpg, placed 300 pixels in from the
     * right and bottom edges: on a 1920x1080 screen that is x 1620, y 780.
     */
    private void addAnimationViewOne(final Context context){
        if(checkExist(101)){return;}
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int screenWidth = metric.widthPixels;     // 屏幕宽度（像素）
        int screenHeight = metric.heightPixels;   // 屏幕高度（像素）
        AssetManager assetManager = context.getAssets();
        final ImageView tmpimg = new ImageView(context);
        tmpimg.setId(101);
        tmpimg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tmpimg.setX(screenWidth - 300);
        tmpimg.setY(screenHeight-300);
        Animation animEnter = AnimationUtils.loadAnimation(this, R.anim.enter_from_right);
        tmpimg.setAnimation(animEnter);
        tmpimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRelativeLayout.removeView(tmpimg);
            }
        });
        try {
            String path = "images/leaderboardone.jpg";
            InputStream inputStream = assetManager.open(path);
            Bitmap bmp = BitmapFactory.decodeStream(inputStream);
            tmpimg.setImageBitmap(bmp);
            inputStream.close();
        } catch (Exception e) {
        }
        mRelativeLayout.addView(tmpimg);
    }

    /**
     * Bridge object that the page calls as NextTv. Bridge methods run on a WebView background
     * thread, so every method that touches views posts its work to handler to run on the main
     * thread.
     */
    final class JavaScriptNextTv {                  
        Context mContext; 
        JavaScriptNextTv(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public boolean isWifiConnected(){
            ConnectivityManager cm = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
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
                            LinearLayout ll_bottom = (LinearLayout) Constants.mVPView.findViewById(R.id.ll_vpbottom);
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
                        @Override
                        public void run() {
                            Constants.mMainActiviy.mainTab.check(R.id.radio_button4);
                        }
                    });
                } 
            }).start();
        }

        @JavascriptInterface
        public void onVideoClick(String url){
            // Stored before posting, so the load uses the most recent URL.
            mVideoURL = url;
            Logger.d("onVideoClick="+url);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl(mVideoURL);
                        }
                    });
                } 
            }).start();
        }

        @JavascriptInterface 
        public void showToast(final String msg){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast=Toast.makeText(VideoPlayerActivity.this,
                            msg == null ? "" : msg,
                            Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                        }
                    });
                } 
            }).start();
        }

        /**
         * Receives the page's player settings, marks the page as a video and opens the floating
         * player on the main thread, asking for overlay permission first on M and later. The
         * playhead is reset so hotspot timing starts from zero.
         */
        @JavascriptInterface
        public void playerReady(
                String serverURL,
                String uiConfId,
                String partnerId,
                String entryId,
                int playerWidth,
                int playerHeight,
                String ks) {
            mserverURL = serverURL;
            muiConfId = uiConfId;
            mpartnerId = partnerId;
            mentryId = entryId;
            mcurrentPlaybackTime = 0;
            mPlayerWidth = playerWidth;
            mPlayerHeight = playerHeight;
            mKs = ks;
            mIsVideo = true;
            if(!mserverURL.contains("https")){
                mserverURL = mserverURL.replace("http", "https");
            }

            Logger.d("mserverURL=" + mserverURL);
            Logger.d("muiConfId=" + muiConfId);
            Logger.d("mpartnerId=" + mpartnerId);
            Logger.d("mentryId=" + mentryId);
            Logger.d("mPlayerWidth=" + mPlayerWidth);
            Logger.d("mPlayerHeight=" + mPlayerHeight);
            Logger.d("mKs=" + mKs);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may have finished between the script call and this
                            // post.
                            if(isFinishing()){return;}
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (Settings.canDrawOverlays(VideoPlayerActivity.this)) {
                                    createFloatView();
                                } else {
                                    //若没有权限，提示获取.
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    startActivityForResult(intent, REQUEST_CODE);
                                }
                            } else {
                                createFloatView();
                            }
                        }
                    });
                } 
            }).start();


        }

    }

    /**
     * Player fullscreen state: set by the fullscreen event and cleared by back in landscape or by
     * leaving fullscreen.
     */
    private boolean mIsFullScreen = false;

    /**
     * Asks the app-ops service, through reflection on checkOp, whether this app's uid may use the
     * op. Returns true only for MODE_ALLOWED, and false when the service, the method or the call
     * fails. Outside a binder call, Binder.getCallingUid returns the app's own uid.
     */
    public static boolean getAppOps(Context context) {
        boolean allowed = false;
        try {
            Object appOps = context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOps == null) {
                return allowed;
            }
            Method method = appOps.getClass().getMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
            if (method == null) {
                return allowed;
            }
            // 24 is the op code for drawing over other apps
            int mode = (Integer) method.invoke(appOps, 24, Binder.getCallingUid(), context.getPackageName());
            allowed = (mode == AppOpsManager.MODE_ALLOWED);
        } catch (Exception ex) {
        }
        return allowed;
    }

}
