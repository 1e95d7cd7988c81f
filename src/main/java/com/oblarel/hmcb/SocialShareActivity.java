/*
 * Builds a plain-text ACTION_SEND intent from the Title and URL extras, opens the chooser, then
 * finishes at once. When no url was given it shows a toast instead.
 */
package com.oblarel.hmcb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Opens the system's share chooser with the page's title and url (extras "Title", "URL") and
 * finishes.
 */
public class SocialShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("Title");
        String url = getIntent().getStringExtra("URL");

        if (url == null) {
            Toast.makeText(this, "无法分享你的网页", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain"); // 纯文本
            intent.putExtra(Intent.EXTRA_SUBJECT, title == null ? "分享" : title);
            // The text is the title, a space and the url, or the url alone when there is no title;
            // for example, title "News" and url "u" give "News u".
            intent.putExtra(Intent.EXTRA_TEXT, (title == null ? "" : title + " ") + url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, getTitle()));
        }
        // Finishes in both branches, so this activity never shows a screen of its own.
        finish();
    }
}
