package com.oblarel.hmcb;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import com.oblarel.hmcb.server.Configs;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The app's shared state and helpers.
 */
public class Constants {
	public static MainActivity mMainActiviy;

	public static IWXAPI api;

	/* the menu pages built at start-up, their titles and urls */
	public static List<View> mViews = new ArrayList<View>();
	public static List<String> mNames = new ArrayList<String>();
	public static List<String> mUrls = new ArrayList<String>();
	public static int mCurrentLoading = 0;

	/* the player page view */
	public static View mVPView;

	/* the discovery url */
	public static String NEW_PAGE;

	public static final String ISSPLASH_SCREEN_SINGLE = "is-splash-screen-single";

	public static final int ACTIVITY_KALTURA = 1006;

	private static final String DEVICE_UUID = "device-uuid";

	/**
	 * Check for network availability
	 *
	 * @return TRUE if network is available FALSE if not available
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		boolean available = activeNetworkInfo != null
				&& activeNetworkInfo.isConnected();
		Logger.d("isNetworkAvailable=" + available);
		return available;
	}

	/**
	 * Appends "-" + Configs.APP_USER_AGENT_NAME to the user agent, once.
	 */
	public static void setWebViewUserAgentString(WebView webview) {
		String userAgent = webview.getSettings().getUserAgentString();
		if (!userAgent.contains(Configs.APP_USER_AGENT_NAME)) {
			webview.getSettings().setUserAgentString(
					userAgent + "-" + Configs.APP_USER_AGENT_NAME);
		}
	}

	/**
	 * Escapes spaces, control and non-ASCII characters (as bytes in charset) and the few ASCII
	 * characters that a url may not hold; the url's own reserved characters (: / ? & = # ...) and
	 * existing %XX escapes are kept.
	 */
	public static String encode(String url, String charset)
			throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < url.length()) {
			int cp = url.codePointAt(i);
			int n = Character.charCount(cp);
			if (cp > 0x20 && cp < 0x7f && "\"<>\\^`{|}".indexOf(cp) < 0) {
				sb.append((char) cp);
			} else {
				byte[] bytes = url.substring(i, i + n).getBytes(charset);
				for (byte b : bytes) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
			}
			i += n;
		}
		return sb.toString();
	}

	/**
	 * One random id per installation, kept in the preferences.
	 */
	public static String getDeviceUUID(Context context) {
		String uuid = SharedPrefHelper.getString(context, DEVICE_UUID);
		if (uuid.equals("")) {
			uuid = UUID.randomUUID().toString();
			SharedPrefHelper.set(context, DEVICE_UUID, uuid);
		}
		return uuid;
	}

	/**
	 * The package's versionName.
	 */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(e.toString());
			return "";
		}
	}
}
