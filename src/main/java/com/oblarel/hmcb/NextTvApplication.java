/*
 * Sets up the app's shared web views and menu data once, when the process starts, and publishes
 * them through static fields on Constants and SplashScreenHelp. onCreate builds a hidden
 * video-play WebView, restores the splash settings from shared preferences, then fills the menu
 * lists, the discovery page URL and the splash images. Each comes from the server when a network
 * is available, and otherwise from what an earlier online run cached. Menu pages are built one at
 * a time by loadHomeViews, which reads and advances Constants.mCurrentLoading. The two setup
 * methods configure web views the same way, except that only menu views get the login-cookie step.
 */
package com.oblarel.hmcb;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.oblarel.hmcb.server.listeners.JsonArrayRequestCallback;
import com.oblarel.hmcb.server.listeners.JsonRequestCallback;
import com.oblarel.hmcb.server.processors.GetDiscoveryUrlProcessor;
import com.oblarel.hmcb.server.processors.GetMenuItemsProcessor;
import com.oblarel.hmcb.server.processors.GetSplashScreenUrlsProcessor;
import com.oblarel.hmcb.volley.Volley;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NextTvApplication extends Application {
	private String mVideoURL;
	private static Handler handler = new Handler();

	/**
	 * Connectivity is checked separately for the menu, the discovery URL and the splash images, so
	 * one start can mix server and cached results if the network changes in between.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		Volley.init(this);

		loadVPView();

		// These are read before getSplashScreenUrls runs, so they hold the URLs from the previous
		// run and serve as the baseline that decides whether an image is downloaded again.
		SplashScreenHelp.SPLASH1 = SharedPrefHelper.getString(
				getApplicationContext(),
				"splash-screen-url1");
		SplashScreenHelp.SPLASH2 = SharedPrefHelper.getString(
				getApplicationContext(),
				"splash-screen-url2");

		SplashScreenHelp.isSingleSplash = SharedPrefHelper.getBoolean(
				getApplicationContext(), Constants.ISSPLASH_SCREEN_SINGLE);

		// The online path returns at once; the menu lists fill later, when the request callback
		// fires.
		if (Constants.isNetworkAvailable(this)) {
			getMenuHeaderItems();
		} else {
			// This is the raw array that getMenuHeaderItems cached after its last successful
			// request.
			String json = SharedPrefHelper.getString(
					getApplicationContext(), "menu-items");

			if ((json != null) && (!json.equals(""))) {
				try {
					JSONArray jo = new JSONArray(json);

					// If an entry lacks "title" or "url", the JSONException ends the loop, but the
					// entries added before it stay in the lists.
					for (int i = 0; i < jo.length(); i++) {
						JSONObject json_data = jo.getJSONObject(i);
						String name = json_data.get("title")
								.toString();
						String url = json_data.get("url")
								.toString();

						Constants.mNames.add(name);
						Constants.mUrls.add(url);

						// At i == 0 the lists hold exactly one entry and mCurrentLoading is
						// expected to be 0, so loadHomeViews builds the view for the first menu
						// URL; later entries get no view here.
						if (i == 0) {
							loadHomeViews();
						}
					}

				} catch (JSONException e) {
					Logger.e(e.toString());
					e.printStackTrace();
				}
			} else {
				Toast.makeText(NextTvApplication.this,
						getText(R.string.network_error), Toast.LENGTH_LONG)
						.show();
			}
		}

		// getDiscoveryUrl only queues a request, so the thread ends quickly and the result arrives
		// through the callback.
		if (Constants.isNetworkAvailable(this)) {
			new Thread() {
				public void run() {
					try {
						getDiscoveryUrl();
					} catch (Exception e) {
						Logger.e("Exception when getDiscoveryUrl"
								+ e.toString());
					}
				};
			}.start();
		}else{
			// Reuses the URL saved by the last successful discovery request.
			String json = SharedPrefHelper.getString(getApplicationContext(),
					"discovery-url");
			
			if (json != null && !json.equals("")){
				Constants.NEW_PAGE = json;
			}else{
				Toast.makeText(NextTvApplication.this,
						getText(R.string.network_error), Toast.LENGTH_LONG)
						.show();
				// Gives NEW_PAGE a loadable value so readers never see an unset page when offline
				// with nothing cached.
				Constants.NEW_PAGE = "about:blank";
			}
		}

		if (Constants.isNetworkAvailable(this)) {
			new Thread() {
				public void run() {
					try {
						getSplashScreenUrls();
					} catch (Exception e) {
						Logger.e("Exception when getSplashScreenUrls"
								+ e.toString());
					}
				};
			}.start();
		}
	}

	/**
	 * Does the online equivalent of the offline menu branch in onCreate, using the
	 * "header-menu-mobile" menu.
	 */
	private void getMenuHeaderItems() {
		GetMenuItemsProcessor processor = new GetMenuItemsProcessor(getApplicationContext());
		processor.request(getApplicationContext(), "header-menu-mobile",
				new JsonArrayRequestCallback() {

					@Override
					public void onRequestSuccess(JSONArray jsonArray) {
						Logger.d(jsonArray.toString());

						try {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject json_data = jsonArray
										.getJSONObject(i);
								String name = json_data.get(
										"title").toString();
								String url = json_data.get(
										"url").toString();

								Constants.mNames.add(name);
								Constants.mUrls.add(url);

								if (i == 0) {
									loadHomeViews();
								}
							}

							// The array is cached only after every entry parsed; onCreate reads
							// this key when offline.
							SharedPrefHelper.set(getApplicationContext(),
									"menu-items",
									jsonArray);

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
	 * Builds the video-play layout without a parent, so it stays detached until something attaches
	 * Constants.mVPView to a window.
	 */
	private void loadVPView() {
		final View v = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.activity_videoplay, null);

		final WebView webview = (WebView) v.findViewById(R.id.vpwebview);

		doVPWebViewSetup(webview);

		// Loading a blank page here makes the WebView create its state now, before any real video
		// page is requested.
		webview.loadUrl("about:blank");

		Constants.mVPView = v;
	}

	/**
	 * Tests the FLAG_DEBUGGABLE bit, which is set when the manifest marks the app debuggable.
	 */
	private boolean isDebuggableBuild() {
		return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * Turns a stored value into text that is safe to paste inside a JavaScript call, or returns
	 * null when it is not a single JSON value; for example "42 x" parses 42, then more() finds
	 * leftover text and the result is null.
	 */
	private static String toScriptLiteral(String value) {
		// A missing value becomes the JavaScript null literal, so set_login_cookie(null) is still
		// called.
		if (value == null) {
			return "null";
		}
		String trimmed = value.trim();
		// A blank value yields an empty argument list, so the call becomes set_login_cookie().
		if (trimmed.length() == 0) {
			return "";
		}
		try {
			JSONTokener tokener = new JSONTokener(trimmed);
			Object parsed = tokener.nextValue();
			// Rejecting trailing text keeps a value like "1);foo(" from adding a second statement
			// to the script.
			if (tokener.more()) {
				return null;
			}
			// Strings are re-quoted and escaped, so a stored "a\"b" is written back as a valid
			// JavaScript string literal.
			if (parsed instanceof String) {
				return JSONObject.quote((String) parsed);
			}
			// Numbers, booleans, JSONObject.NULL and parsed objects or arrays are written as their
			// JSON text, which JavaScript reads as the same value.
			return String.valueOf(parsed);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Sets up the video-play WebView; the settings match doWebViewSetup except that no login
	 * cookie is passed.
	 */
	private void doVPWebViewSetup(WebView webview) {
		assert webview != null;

		// Enable Javascript
		final WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);

		Constants.setWebViewUserAgentString(webview);

		// Force links and redirects to open in the WebView instead of in a
		// browser
		webview.setWebViewClient(new WebViewClient() {

			// Runs after every page load, including about:blank, so the page function call below
			// is attempted each time.
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				Logger.d("UserAgentString="
						+ view.getSettings().getUserAgentString());
				Logger.d("url=" + url);
				Logger.d("page finished loading!");

				webview.loadUrl("javascript: asian_hide_header_menu()");

				// Before KitKat, images start out disabled, so text renders first; they are
				// switched on once the first page finishes.
				if (webview.getSettings().getLoadsImagesAutomatically() == false)
					webview.getSettings().setLoadsImagesAutomatically(true);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logger.d("page start loading! url=" + url);
				super.onPageStarted(view, url, favicon);
			}

			// Only acts when the device is offline; other load errors fall through to the default
			// handling.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if (!Constants.isNetworkAvailable(getApplicationContext())) {
					String style = "<style>\n" + "   .content{   \n"
							+ "   position:absolute;  \n" + "   top:50%;  \n"
							+ "   width:100%;  \n" + "   height:100px; \n"
							+ "   text-align:center; \n" + "</style>\n";

					String data = style
							+ "<div class='content'>OOPS,连接失败,请检查网络状态......</div>";

					// Replaces the page body with the styled message; the text has no double
					// quotes, so it fits inside the quoted script.
					view.loadUrl("javascript:document.body.innerHTML=\"" + data
							+ "\"");

					// The tag marks the view so code holding it can tell that it shows the offline
					// message.
					view.setTag("NETWORK_ERROR");
				}

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling stops the load on any certificate error instead of continuing.
				handler.cancel();
			}
		});

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_SHORT).show();
				// Confirming lets the page's alert() return, and returning true stops the WebView
				// from showing its own dialog.
				result.confirm();
				return true;
			}
		});

		// setWebContentsDebuggingEnabled exists from KitKat on, and is only turned on for
		// debuggable builds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isDebuggableBuild()) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		// The cache mode is fixed when the view is set up; offline, LOAD_CACHE_ELSE_NETWORK uses
		// cached copies even if they have expired.
		if (Constants.isNetworkAvailable(getApplicationContext())) {
			webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		webview.getSettings().setDomStorageEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webview.getSettings().setLoadsImagesAutomatically(true);
		} else {
			webview.getSettings().setLoadsImagesAutomatically(false);
		}

		webview.getSettings().setDatabaseEnabled(true);
		// getDir creates the folders if needed, in the app's private storage.
		final String dbPath = getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath();
		final String appCacheDir = getApplicationContext().getDir("cache",
				Context.MODE_PRIVATE).getPath();

		webview.getSettings().setDatabasePath(dbPath);
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setAppCachePath(appCacheDir);

		// Page scripts reach the methods below as window.NextTv; from API 17 on, only methods
		// marked @JavascriptInterface are visible.
		webview.addJavascriptInterface(
				new JavaScriptNextTv(getApplicationContext()), "NextTv");

		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setAppCacheEnabled(true);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.getSettings().setSaveFormData(true);
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
	}

	/**
	 * Builds at most one menu page per call, at index mCurrentLoading, and does nothing once every
	 * menu entry has a view; with three names and a counter of 0, it loads mUrls[0], sets the
	 * counter to 1 and adds one view.
	 */
	private void loadHomeViews() {
		if ((Constants.mNames.size() > 0)
				&& ((Constants.mCurrentLoading < Constants.mNames.size()))) {
			final View v = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.hsm_content_view, null);

			final WebView webview = (WebView) v.findViewById(R.id.hsmwebview);

			// Must run before the increment below, because doWebViewSetup reads the counter to
			// decide whether this is the first page.
			doWebViewSetup(webview);

			webview.loadUrl(Constants.mUrls.get(Constants.mCurrentLoading));

			Constants.mCurrentLoading += 1;

			// Views are appended in load order, so index i in mViews matches index i in mNames and
			// mUrls.
			Constants.mViews.add(v);
		}
	}

	private void doWebViewSetup(WebView webview) {
		assert webview != null;

		// Only the first menu page receives the stored login cookie, when a page has loaded in it.
		final boolean firstMenuPage = Constants.mCurrentLoading == 0;

		// Enable Javascript
		final WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);

		Constants.setWebViewUserAgentString(webview);

		// Force links and redirects to open in the WebView instead of in a
		// browser
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				Logger.d("UserAgentString="
						+ view.getSettings().getUserAgentString());
				Logger.d("url=" + url);
				Logger.d("page finished loading!");

				webview.loadUrl("javascript: asian_hide_header_menu()");

				if (firstMenuPage) {
					String cookie = SharedPrefHelper.getString(
							getApplicationContext(), "auth_cookie");
					// Only a non-null literal is used; stored values that fail to parse send no
					// cookie.
					String cookieLiteral = toScriptLiteral(cookie);
					if (cookieLiteral != null) {
						webview.loadUrl("javascript:set_login_cookie(" + cookieLiteral + ")");
					}
				}

				if (webview.getSettings().getLoadsImagesAutomatically() == false)
					webview.getSettings().setLoadsImagesAutomatically(true);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logger.d("page start loading! url=" + url);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if (!Constants.isNetworkAvailable(getApplicationContext())) {
					String style = "<style>\n" + "   .content{   \n"
							+ "   position:absolute;  \n" + "   top:50%;  \n"
							+ "   width:100%;  \n" + "   height:100px; \n"
							+ "   text-align:center; \n" + "</style>\n";

					String data = style
							+ "<div class='content'>OOPS,连接失败,请检查网络状态......</div>";

					view.loadUrl("javascript:document.body.innerHTML=\"" + data
							+ "\"");

					view.setTag("NETWORK_ERROR");
				}

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.cancel();
			}
		});

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_SHORT).show();
				result.confirm();
				return true;
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isDebuggableBuild()) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		if (Constants.isNetworkAvailable(getApplicationContext())) {
			webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		webview.getSettings().setDomStorageEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webview.getSettings().setLoadsImagesAutomatically(true);
		} else {
			webview.getSettings().setLoadsImagesAutomatically(false);
		}

		webview.getSettings().setDatabaseEnabled(true);
		final String dbPath = getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath();
		final String appCacheDir = getApplicationContext().getDir("cache",
				Context.MODE_PRIVATE).getPath();

		webview.getSettings().setDatabasePath(dbPath);
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setAppCachePath(appCacheDir);

		webview.addJavascriptInterface(
				new JavaScriptNextTv(getApplicationContext()), "NextTv");

		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setAppCacheEnabled(true);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.getSettings().setSaveFormData(true);
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		// Each entry in mViews is a hsm_content_view layout, so the lookup finds its WebView.
		for (int i = 0; i < Constants.mViews.size(); i++) {
			View v = Constants.mViews.get(i);

			final WebView webview = (WebView) v.findViewById(R.id.hsmwebview);

			webview.stopLoading();
		}
	}

	/**
	 * Holds the callbacks exposed to page scripts; playerReady and onSearchClick do nothing, the
	 * click and share hooks only log, and isWifiConnected always answers false.
	 */
	final class JavaScriptNextTv {
		Context mContext;

		JavaScriptNextTv(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void playerReady(String serverURL, String uiConfId,
				String partnerId, String entryId, int playerWidth,
				int playerHeight, String ks) {
		}

		@JavascriptInterface
		public void  onSearchClick(){
		}
		
		@JavascriptInterface
		public void onVideoClick(String url) {

			Logger.d("onVideoClick=" + url);
		}
		
		@JavascriptInterface
		public void onSocialShare(){
		
			Logger.d("onSocialShare");
		}

		@JavascriptInterface
		public boolean isWifiConnected(){
		
			return false;
		}
		
	}

	/**
	 * Expects a JSON object whose "data" field is the page URL; if it is missing, the
	 * JSONException leaves NEW_PAGE and the cache as they were.
	 */
	private void getDiscoveryUrl() {
		GetDiscoveryUrlProcessor processor = new GetDiscoveryUrlProcessor(getApplicationContext());
		processor.request(getApplicationContext(),
				new JsonRequestCallback() {

					@Override
					public void onRequestSuccess(JSONObject jsonObject) {
						Logger.d(jsonObject.toString());

						try {
							String url = jsonObject.getString("data");

							Constants.NEW_PAGE = url;

							// Cached so that the offline branch in onCreate can restore the same
							// URL.
							SharedPrefHelper.set(getApplicationContext(),
									"discovery-url",
									url);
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
	 * Handles one or two splash URLs; for any other array length, nothing is stored and the
	 * single-splash flag stays as it was.
	 */
	private void getSplashScreenUrls() {
		GetSplashScreenUrlsProcessor processor = new GetSplashScreenUrlsProcessor(
				getApplicationContext());
		processor.request(getApplicationContext(),
				new JsonArrayRequestCallback() {

					@Override
					public void onRequestSuccess(JSONArray jsonArray) {
						Logger.d(jsonArray.toString());

						try {
							Logger.d("*********size="
									+ jsonArray.length());

							if (jsonArray != null && jsonArray.length() == 1) {
								String url1 = jsonArray.get(0).toString();

								SharedPrefHelper
										.set(getApplicationContext(), Constants.ISSPLASH_SCREEN_SINGLE, true);

								// The URL is compared with the value loaded at startup, so an
								// unchanged image is not downloaded again.
								if (!url1
										.equals(SplashScreenHelp.SPLASH1)) {
									getAndSaveImage(getApplicationContext(),
											url1);

									// The new URL is saved as soon as the download is queued, not
									// when the image arrives.
									SharedPrefHelper
											.set(getApplicationContext(),
													"splash-screen-url1", url1);
								}
							}

							if (jsonArray != null && jsonArray.length() == 2) {
								String url1 = jsonArray.get(0).toString();
								String url2 = jsonArray.get(1).toString();

								SharedPrefHelper.set(getApplicationContext(),
										Constants.ISSPLASH_SCREEN_SINGLE, false);

								if (!url1
										.equals(SplashScreenHelp.SPLASH1)) {
									getAndSaveImage(getApplicationContext(),
											url1);

									SharedPrefHelper
											.set(getApplicationContext(),
													"splash-screen-url1", url1);
								}

								if (!url2
										.equals(SplashScreenHelp.SPLASH2)) {
									getAndSaveImage(getApplicationContext(),
											url2);

									SharedPrefHelper
											.set(getApplicationContext(),
													"splash-screen-url2", url2);
								}
							}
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
	 * Downloads one splash image through the shared Volley queue and hands it to
	 * SplashScreenHelp.saveBitmap.
	 */
	private void getAndSaveImage(final Context context, final String url) {
		RequestQueue queue = Volley.getRequestQueue();

		String encodedUrl = null;

		try {
			encodedUrl = Constants.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

			Logger.e("UnsupportedEncodingException=" + e.toString());
		}

		// Max width and height of 0 mean Volley decodes the image at full size; RGB_565 uses 2
		// bytes per pixel, so a 1080x1920 image takes about 4 MB instead of 8 MB.
		ImageRequest imageRequest = new ImageRequest(encodedUrl,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {
						// saveBitmap is given the original URL, not the encoded one used for the
						// request.
						SplashScreenHelp.saveBitmap(response, url, context);
					}
				}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.e("onErrorResponse=" + error.toString());
					}
				});

		queue.add(imageRequest);
	}

}
