package com.oblarel.hmcb;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Hands the page's title and url (extras "Title", "URL") to Sina Weibo's app, or tells that
 * Weibo is not installed, and finishes.
 */
public class WBShareActivity extends Activity {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("Title");
        String url = getIntent().getStringExtra("URL");

        try {
            getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage(WEIBO_PACKAGE);
            intent.putExtra(Intent.EXTRA_TEXT, (title == null ? "" : title + " ") + url);
            startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "您还未安装微博客户端", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
