// Stand-in for the Jockey WebView library's JockeyImpl: a small working replacement whose own
// WebViewClient hands every page event on to the client given with setWebViewClient.
package com.jockeyjs;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class JockeyImpl implements Jockey {
    private WebViewClient mClient;

    public static Jockey getDefault() {
        return new JockeyImpl();
    }

    @Override
    public void configure(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mClient != null) {
                    mClient.onPageStarted(view, url, favicon);
                } else {
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mClient != null) {
                    mClient.onPageFinished(view, url);
                } else {
                    super.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (mClient != null) {
                    mClient.onReceivedError(view, errorCode, description, failingUrl);
                } else {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (mClient != null) {
                    mClient.onReceivedSslError(view, handler, error);
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            }

            // Unlike the Jockey library, whose client takes its own jockey-scheme URLs for its
            // JavaScript bridge, this stub passes every URL to the given client, or to
            // WebViewClient's default when none is set.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (mClient != null) {
                    return mClient.shouldOverrideUrlLoading(view, url);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        mClient = client;
    }
}
