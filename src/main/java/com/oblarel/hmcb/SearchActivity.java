/*
 * Runs a search screen that keeps a local history of queries in a SQLite table and shows results
 * in an embedded WebView. Submitting a query or tapping a history row records it, hides the
 * history list, loads the results page and shows a blocking progress dialog; the dialog is closed
 * by whichever comes first, onPageFinished or a message posted to the shared handler about 800 ms
 * later. Page scripts call back through the JavaScriptNextTv bridge, and each bridge method moves
 * its UI work onto the main thread by posting through that same handler. A floating player
 * overlay, tracked by mIsFloatViewShow, is removed whenever a new page starts or the query text
 * changes, and is resized on rotation and on back presses. The back key walks WebView history
 * first, then requires a second press within two seconds to exit.
 */
package com.oblarel.hmcb;

import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.kaltura.playersdk.PlayerViewController;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * The activity is both the SearchView query listener and the click listener for the share popup's
 * rows, which is why SharePopupWindow is constructed with this.
 */
public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener,View.OnClickListener{
    private TextView mSearchTv;
    private ImageButton ib_clear;
    private SearchView mSearchView;
    private ListView mListView;
    /**
     * Opened lazily by getCurrentCursor and closed in onDestroy; insertCursor and the clear button
     * assume it is already open.
     */
    private SQLiteDatabase mdb=null;
    /**
     * The adapter's current cursor; every requery closes the old one first, so callers must hand
     * the new one to the adapter with changeCursor straight after.
     */
    private Cursor mCursor;
    private SimpleCursorAdapter mListAdapter;
    private RelativeLayout rl_search;
    private ProgressDialog mProgressDialog;
    private WebView mWebView;
    private String mVideoURL;
    private String mserverURL;
    private String muiConfId;
    private String mentryId;
    private String mpartnerId;
    private String mKs;
    private ImageView mBackImg;
    /**
     * Reset to 0 whenever a page starts loading, a player reports ready, or back removes the
     * overlay.
     */
    private float mcurrentPlaybackTime;
    private Typeface mtypeface;
    private TextView mSearchLabel;
    private TextView mSearchNoHistory;

    /**
     * True between onPageStarted and onPageFinished; onDestroy uses it to stop a load that is
     * still running.
     */
    private boolean isLoading=false;
    private Boolean mIsFullScreen = false;
    private WindowManager mWindowManager;
    private PlayerViewController mPlayerView;
    private LinearLayout mFloatLayout;
    private WindowManager.LayoutParams wmParams;
    /**
     * Every use of mWindowManager, mFloatLayout and mPlayerView is guarded by this flag together
     * with a check that the activity is not finishing.
     */
    private boolean mIsFloatViewShow = false;
    private int mgbheight=0;
    private SharePopupWindow mPopWindow;
    private int mPlayerHeight=0;
    private int mPlayerWidth=0;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long mExitTime = 0;
    /**
     * Set from the NOEXIT extra; when true, back presses with no WebView history fall through to
     * default handling instead of the double-press exit.
     */
    private boolean mNoExit =false;
    /**
     * The field is initialised while the activity is constructed on the main thread, so the
     * handler runs its messages and posted runnables there. Any message, whatever its what value,
     * closes the loading dialog.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Both this handler and onPageFinished null the dialog after dismissing it, so
            // whichever runs second finds nothing to do.
            if(mProgressDialog!=null&&mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
                mProgressDialog=null;
                if(mWebView!=null){
                    mWebView.setEnabled(true);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Intent intent = getIntent();
        if(intent !=null ){
            mNoExit = intent.getBooleanExtra("NOEXIT",false);
        }
        mSearchView = (SearchView) findViewById(R.id.search_view);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(false);
        // Looks up the framework's internal id of the SearchView text field by name so its font
        // and colour can be set directly.
        int id= mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        mSearchTv = (TextView) mSearchView.findViewById(id);
        mtypeface = Typeface.createFromAsset(getAssets(), "fonts/yahei.ttf");
        mSearchTv.setTypeface(mtypeface);
        mSearchTv.setTextColor(Color.BLACK);

        mSearchNoHistory = (TextView)findViewById(R.id.search_empty);
        mSearchNoHistory.setTypeface(mtypeface);
        mSearchNoHistory.setVisibility(View.GONE);

        mSearchLabel = (TextView)findViewById(R.id.search_label);
        mSearchLabel.setTypeface(mtypeface);
        mListView = (ListView) findViewById(R.id.search_list);
        mListView.setOnItemClickListener(new ListView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                TextView name = (TextView)view.findViewById(R.id.tv_search_suggestion);
                mSearchTv.setText(name.getText());
                // Tapping a history row fills the box with that text and searches it, but does not
                // insert it again, since it is already stored.
                doSearchAction(name.getText().toString());
            }
        });
        // Must run before the adapter is built: it opens the database, creates the table if needed
        // and sets mCursor, which the adapter wraps.
        getCurrentCursor();
        // Flags 0 disables automatic requerying; the list is refreshed only by swapping in a new
        // cursor through changeCursor.
        mListAdapter=new HistoryOrderAdapter(this, R.layout.suggestion_search,
                mCursor, new String[]{"tb_name"}, new int[]{R.id.tv_search_suggestion},0);
        mListView.setAdapter(mListAdapter);
        // With no rows in tb_search the list shows the empty-history text instead.
        mListView.setEmptyView(mSearchNoHistory);

        rl_search = (RelativeLayout) findViewById(R.id.rl_search);


        mWebView = (WebView) findViewById(R.id.searchwebview);
        mWebView.setVisibility(View.GONE);
        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.d("url=" + url);
                isLoading=false;


                // After each page load this calls a function the page is expected to define, so
                // that the page's header menu is hidden inside the app.
                mWebView.loadUrl("javascript: asian_hide_header_menu()");
                if(mProgressDialog!=null&&mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                    mProgressDialog=null;
                    mWebView.setEnabled(true);
                }
            }
            // A new page replaces the one that hosted the floating player, so the overlay and
            // player are torn down and the screen goes back to sensor portrait.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                isLoading=true;
                super.onPageStarted(view, url, favicon);
                mcurrentPlaybackTime=0;
                if(mIsFloatViewShow&&!SearchActivity.this.isFinishing()){
                    if(mPlayerView !=null) {
                        mPlayerView.removePlayer();
                        mPlayerView=null;
                    }
                    mWindowManager.removeView(mFloatLayout);
                    mIsFloatViewShow=false;
                    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }

            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The failure text is injected only when the device has no network; errors that
                // happen while online leave the WebView's own error page in place.
                if(!Constants.isNetworkAvailable(SearchActivity.this)){
                    String data = "<style>\n" +
                                  "   .content{   \n" +
                                  "   position:absolute;  \n" +
                                  "   top:50%;  \n" +
                                  "   width:100%;  \n" +
                                  "   height:100px; \n" +
                                  "   text-align:center; \n" +
                                  "</style>\n" +
                                  "<div class='content'>OOPS,连接失败,请检查网络状态......</div>";
                    view.loadUrl("javascript:document.body.innerHTML=\"" + data+ "\"");
                }

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel() ;
            }
        });
        Constants.setWebViewUserAgentString(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Remote inspection of page content is turned on only for debuggable builds on API 19 and
        // up.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Chosen once at creation: offline starts prefer cached copies even when stale, online
        // starts use normal caching.
        if (Constants.isNetworkAvailable(this)) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // Page scripts reach the bridge as the global NextTv; only methods marked
        // @JavascriptInterface are callable from the page.
        mWebView.addJavascriptInterface(new JavaScriptNextTv(this),"NextTv");


        ib_clear = (ImageButton) findViewById(R.id.search_clear);
        ib_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes every row but keeps the table, then requeries so the list falls back to
                // its empty view.
                String querySql="delete from tb_search";
                mdb.execSQL(querySql);
                getCurrentCursor();
                mListAdapter.changeCursor(mCursor);

            }
        });

    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only acts while the overlay is shown. Portrait restores the saved wmParams layout;
        // landscape stretches the overlay over the whole screen and hides the status bar.
        if (mIsFloatViewShow&&!SearchActivity.this.isFinishing()) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                //竖屏
                mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            } else {
                //横屏
                WindowManager.LayoutParams lp=new WindowManager.LayoutParams();
                // A phone-level window type draws above other app windows, which lets the overlay
                // sit over the activity.
                lp.type = WindowManager.LayoutParams.TYPE_PHONE;
                lp.format = PixelFormat.RGBA_8888;
                lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                lp.gravity = Gravity.LEFT|Gravity.TOP;
                lp.x= 0;// 设置x轴显示起始坐标
                lp.y= 0;
                lp.width =WindowManager.LayoutParams.MATCH_PARENT;
                lp.height =WindowManager.LayoutParams.MATCH_PARENT;
                mWindowManager.updateViewLayout(mFloatLayout, lp);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }
    /**
     * Consumes a fling only when the finger travels more than 100 px along an axis at over 800
     * px/s on that same axis. For example, 150 px sideways at 900 px/s returns true, while 150 px
     * at 500 px/s returns false.
     */
    private class CustomeGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Either event can be null when the gesture's down event was not delivered to the
            // detector; multi-touch flings are ignored.
            if (e1 == null || e2 == null) return false;
            if(e1.getPointerCount() > 1 || e2.getPointerCount() > 1) return false;
            else {
                try {
                    // a long, fast swipe in any direction is consumed
                    if ((e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 800)
                            || (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 800)
                            || (e1.getY() - e2.getY() > 100 && Math.abs(velocityY) > 800)
                            || (e2.getY() - e1.getY() > 100 && Math.abs(velocityY) > 800)) {
                        return true;
                    }
                } catch (Exception e) {
                }
                return false;
            }
        }
    }

    /**
     * Swaps the history UI for the WebView and loads the results page for the given text.
     */
    private void doSearchAction(String searchstr){
        rl_search.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);

        mWebView.setVisibility(View.VISIBLE);
        // Uri.encode percent-escapes the query, so "a b&c" becomes "a%20b%26c" and cannot break
        // the URL.
        String urlStr="http://search.example/?s="+ Uri.encode(searchstr);
        mWebView.loadUrl(urlStr);
        // A dialog is created only when none is showing, so rapid repeated searches do not stack
        // dialogs.
        if(mProgressDialog==null) {
            mProgressDialog = new ProgressDialog(SearchActivity.this);
            mProgressDialog.setMessage("数据加载中，请稍候。。。");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            mWebView.setEnabled(false);
        }
        // Acts as a fallback timer: after about 800 ms the handler closes the dialog even if the
        // page has not finished.
        new Thread(){
            @Override
            public void run() {
                try {
                    Thread.sleep(800);
                }catch(Exception e){

                }
                handler.sendEmptyMessage(0);
            }
        }.start();
        // Hiding the keyboard and clearing focus leaves the results page fully visible.
        InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchTv.getWindowToken(), 0);
        mSearchView.clearFocus();
    }

    /**
     * Opens search.db in the app's files directory on first use, closes the previous cursor, and
     * queries every history row. If the query throws, for example because the table does not yet
     * exist, it creates the table and queries again. The _id column is the one CursorAdapter
     * requires, and tb_name sits at index 1, where bindView reads it.
     */
    public Cursor getCurrentCursor(){
        if(mdb == null){
               mdb = SQLiteDatabase.openOrCreateDatabase(getFilesDir()+"/search.db",null);
        }
        if (mCursor!= null){
            mCursor.close();
        }
        mCursor = null;
        try {
            String querySql="select * from tb_search";
            mCursor = mdb.rawQuery(querySql, null);
        } catch (Exception e) {
            String createSql = "create table tb_search (_id integer primary key autoincrement,tb_name varchar(20))";
            mdb.execSQL(createSql);
            String querySql="select * from tb_search";
            mCursor = mdb.rawQuery(querySql, null);
        }
        return mCursor;
    }

    /**
     * Adds a query to history unless an identical tb_name already exists, in which case the
     * current cursor is returned unchanged, so each distinct query is stored once.
     */
    public Cursor insertCursor(String newstr){

        String querySql="select * from tb_search where tb_name=?";
        Cursor cur=mdb.rawQuery(querySql, new String[]{newstr});
        if(cur != null && cur.getCount() != 0) {
            cur.close();
            return mCursor;
        }
        // Passing null for _id lets autoincrement assign the key.
        String insertSql="insert into tb_search values (null,?)";
        mdb.execSQL(insertSql,new Object[]{newstr});
        getCurrentCursor();
        mListAdapter.changeCursor(mCursor);
        return mCursor;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        Logger.d("onQueryTextChange="+s);
        rl_search.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);
        if(mIsFloatViewShow&&!SearchActivity.this.isFinishing()){
            if(mPlayerView !=null) {
                mPlayerView.removePlayer();
                mPlayerView=null;
            }
            mWindowManager.removeView(mFloatLayout);
            mIsFloatViewShow=false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        mWebView.setVisibility(View.GONE);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Logger.d("onQueryTextSubmit=" + query);
        // Only the history insert is guarded; the search itself runs with whatever was passed.
        if (query != null){
            insertCursor(query);
        }
        doSearchAction(query);
        return false;
    }

    /**
     * Applies the shared font to each history row and takes its text from the cursor directly,
     * rather than relying on the default column binding.
     */
    public class HistoryOrderAdapter extends SimpleCursorAdapter{
        private Context m_context;
        private Cursor m_cursor;
        private LayoutInflater miInflater;

        public HistoryOrderAdapter(Context context,int layout,Cursor c, String[] from, int[] to,int flags){
            super(context,layout,c,from,to,flags);
            this.m_context=context;
            this.m_cursor=c;
        }

        /**
         * Column 1 is tb_name, given the table layout created in getCurrentCursor.
         */
        public void bindView(View view, Context context, Cursor cursor) {
            if (view == null){
                view = miInflater.inflate(R.layout.suggestion_search, null);
            }
            TextView search = (TextView) view.findViewById(R.id.tv_search_suggestion);
            search.setTypeface(mtypeface);
            search.setText(cursor.getString(1));
        }



    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mWebView!=null){
            mWebView.onPause();
        }
        if(mIsFloatViewShow&&!SearchActivity.this.isFinishing()) {
            mPlayerView.releaseAndSavePosition();
            mFloatLayout.setVisibility(LinearLayout.GONE);
        }
    }

    @Override
    protected void onResume() {
        // Reverses onPause: resumes the WebView and, if the overlay was showing, makes it visible
        // and resumes the player.
        super.onResume();
        if(mWebView!=null){
            mWebView.onResume();
        }
        if(mIsFloatViewShow&&!SearchActivity.this.isFinishing()) {
            mFloatLayout.setVisibility(LinearLayout.VISIBLE);
            mPlayerView.resumePlayer();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        // An unfinished load is stopped before teardown; the cursor is closed before the database
        // that owns it.
        if((mWebView!=null)&&isLoading) {
            mWebView.stopLoading();
        }
        super.onDestroy();
        if(mCursor!= null) {
            mCursor.close();
        }
        if(mdb != null){
            mdb.close();
        }

        if(mIsFloatViewShow&&!SearchActivity.this.isFinishing()){
            mPlayerView.releaseAndSavePosition();
            mFloatLayout.setVisibility(LinearLayout.GONE);
        }

    }

    /**
     * Back is handled in order. A landscape overlay returns to its portrait layout and consumes
     * the key. A portrait overlay is removed and handling continues. WebView history, if any, is
     * walked back. Otherwise the double-press exit applies unless NOEXIT was set.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && mIsFloatViewShow && !SearchActivity.this.isFinishing()){

                mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                mIsFullScreen=false;
                // Portrait is locked so the overlay settles, then after 5000 ms any sensor
                // orientation is allowed again.
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run(){
                        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                },5000);
                return true;
            }else if (mIsFloatViewShow&&!SearchActivity.this.isFinishing()){
                mcurrentPlaybackTime=0;
                if(mPlayerView !=null) {
                    mPlayerView.removePlayer();
                    mPlayerView=null;
                }
                mWindowManager.removeView(mFloatLayout);
                mIsFloatViewShow=false;
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }

            if(mWebView!=null&&mWebView.canGoBack()) {
                if (mIsFullScreen) {
                    mIsFullScreen = !mIsFullScreen;
                }
                mWebView.goBack();
                return true;
            }else if(!mNoExit){
                showExitDialog(this);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The first press shows a toast and records the time; a second press within 2000 ms finishes
     * and ends the process. For example, with mExitTime 0, a press at t=10000 shows the toast; a
     * press at 11500 (1500 ms later) exits, while one at 12500 shows the toast again.
     */
    private void showExitDialog(Context context) {
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast toast = Toast.makeText(getApplicationContext(),getString(R.string.again_to_exit), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }
     /**
      * Injects a BACK key down/up into the focused window, which runs onKeyDown. It uses a worker
      * thread because Instrumentation's synchronous key methods throw when called on the main
      * thread.
      */
     private void onSimulateBack(){
        new Thread(){
            @Override
            public void run() {
                try{
                    Instrumentation inst= new Instrumentation();
                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                }catch(Exception e){
                    Logger.e("Exception when onBack"+ e.toString());
                }
            }
        }.start();

    }

    /**
     * When the player activity returns OK, the page's player is told to play and then to seek to
     * the returned time. For example, a result of 42.5 produces doSeek with 42.5. Assumes the
     * returned intent carries extras.
     */
    protected void onActivityResult(int requestCode, int resultCode,Intent data){
        if (data==null){
            return;
        }
        if(requestCode==Constants.ACTIVITY_KALTURA && resultCode == RESULT_OK){
            float result=data.getExtras().getFloat("currentPlaybackTime");
            if(mWebView!=null){
                mWebView.loadUrl("javascript:(function(){" +
                        "kdp.sendNotification('doPlay',null);" +
                        "})()");
                mWebView.loadUrl("javascript:(function(){" +
                        "kdp.sendNotification('doSeek',"+result+");" +
                        "})()");
            }
        }
    }

    /**
     * Shows a 300 px popup whose bottom edge meets the anchor's top: an anchor at screen y=1200
     * puts the popup's top at 900.
     */
    private void showPopupWindow(View v) {
        mPopWindow = new SharePopupWindow(SearchActivity.this,this);
        mPopWindow.setHeight(300);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        mPopWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1]-mPopWindow.getHeight());

        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the field on dismiss means onClick relies on the popup being open
                // whenever its rows can be clicked.
                mPopWindow=null;
            }
        });

    }
    @Override
    public void onClick(View v){
        // Each share row dismisses the popup first, then shares the current page's title and URL
        // either to a chat session, to the timeline, or through WBShareActivity.
        switch (v.getId()) {
            case R.id.ll_wechat:
                mPopWindow.dismiss();
                if(mWebView==null){
                    Toast.makeText(this, "无法分享你的网页", Toast.LENGTH_SHORT).show();
                }else{
                    share2webchat(SendMessageToWX.Req.WXSceneSession, mWebView.getTitle(),mWebView.getUrl());                }
                break;
            case R.id.ll_wechat_friend:
                mPopWindow.dismiss();
                if(mWebView==null){
                    Toast.makeText(this, "无法分享你的网页", Toast.LENGTH_SHORT).show();
                }else{
                    share2webchat(SendMessageToWX.Req.WXSceneTimeline, mWebView.getTitle(),mWebView.getUrl());                }
                break;
            case R.id.ll_sinaweibo:
                mPopWindow.dismiss();
                if(mWebView==null){
                    Toast.makeText(this, "无法分享你的网页", Toast.LENGTH_SHORT).show();
                }else{
                    share2SinaWeibo(mWebView.getTitle(),mWebView.getUrl());
                }
                break;
            default:
                break;
        }
    }
    /**
     * Creates the messaging API once and keeps it in Constants.api, shared beyond this activity.
     * It registers the app only when the client is installed and supports the API; otherwise it
     * just shows a toast.
     */
    private void regToWx(){
        if(Constants.api==null){
            Constants.api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",true);
        }
        if (!Constants.api.isWXAppInstalled()){
            Toast.makeText(this, "请先安装微信应用", Toast.LENGTH_SHORT).show();
        }else if(!Constants.api.isWXAppSupportAPI()){
            Toast.makeText(this, "请先更新微信应用", Toast.LENGTH_SHORT).show();
        }else{
            // 将应用的appId注册到微信
            Constants.api.registerApp("YOUR_WECHAT_APP_ID");
        }
    }
    /**
     * Checks for the client again because regToWx only warns and does not stop the share. The page
     * title is used as both title and description, and the launcher icon as thumbnail.
     */
    private void share2webchat(int target,String title,String url){
        regToWx();
        Logger.d("share2webchat=" + target);
        if (!Constants.api.isWXAppInstalled()) {
            Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = title;
        Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = target;

        Constants.api.sendReq(req);
    }

    /**
     * Hands the share to WBShareActivity with share type 1 and the page's title and URL as extras.
     */
    private void share2SinaWeibo(String title,String url){
        Intent i = new Intent(this,WBShareActivity.class);
        i.putExtra("key_share_type", 1);
        i.putExtra("Title", title);
        i.putExtra("URL", url);
        startActivity(i);
    }


    /**
     * The WebView invokes bridge methods on its own background thread, so each UI action is posted
     * to the handler to run on the main thread.
     */
    final class JavaScriptNextTv {
        Context mContext;
        JavaScriptNextTv(Context c) {
            mContext = c;
         }
        @JavascriptInterface
        public boolean isWifiConnected(){
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
                return true;
            }else{
                return false;
            }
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
                            Intent i = new Intent(SearchActivity.this, SocialShareActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if(mWebView != null){
                                i.putExtra("Title",mWebView.getTitle());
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
        public void onVideoClick(String url) {
            Logger.d("onVideoClick="+url);
            // The URL is stored in a field that the posted runnable reads later, so a second call
            // made before the runnable runs replaces it.
            mVideoURL=url;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(SearchActivity.this, VideoPlayerActivity.class);
                            i.putExtra("URL", mVideoURL);
                            startActivity(i);
                        }
                    });
                }
            }).start();
        }
        @JavascriptInterface
        public void playerReady(String serverURL,String uiConfId,String partnerId,String entryId,int playerWidth,int playerHeight,String ks) {
            mserverURL = serverURL;
            muiConfId = uiConfId;
            mpartnerId = partnerId;
            mentryId = entryId;
            mcurrentPlaybackTime=0;
            mPlayerWidth=playerWidth;
            mPlayerHeight=playerHeight;
            mKs = ks;
            Logger.d("mserverURL="+mserverURL);
            Logger.d("muiConfId="+muiConfId);
            Logger.d("mpartnerId="+mpartnerId);
            Logger.d("mentryId="+mentryId);
            Logger.d("mPlayerWidth="+mPlayerWidth);
            Logger.d("playerHeight="+mPlayerHeight);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                                if (mWebView != null) {
                                    mWebView.stopLoading();
                                }

                            WebView vb=(WebView)Constants.mVPView.findViewById(R.id.vpwebview);
                            vb.loadUrl(mWebView.getUrl());
                            onSimulateBack();

                                Intent i = new Intent(SearchActivity.this, VideoPlayerActivity.class);
                                if (mWebView != null){
                                    i.putExtra("URL", mWebView.getUrl());
                                }
                                startActivity(i);

                        }
                    });
                }
            }).start();
        }


    }
}
