// Stand-in for the Jockey WebView library's Jockey: takes over a WebView's page events and hands
// them on to the app's own WebViewClient.
package com.jockeyjs;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public interface Jockey {
    void configure(WebView webView);
    void setWebViewClient(WebViewClient client);
}
