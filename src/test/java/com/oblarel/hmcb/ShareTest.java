/*
 * Tests the share popup that the home page opens through its NextTv bridge. Before each test the
 * first menu page is prepared, url is taken from Constants.mUrls, and HmHomeActivity is set up.
 * tap opens the popup and clicks one item. install registers a package with the shadow package
 * manager, so the WeChat and Weibo paths see that app as installed, and as missing when it is not
 * called. Weibo and More hand off to their own share activities, which are then built from the
 * same intent.
 */
package com.oblarel.hmcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.tencent.mm.sdk.openapi.SendMessageToWX;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private HmHomeActivity home;
    private String url;

    @BeforeClass
    public static void api() throws Exception {
        TestSupport.server();
    }

    /**
     * Runs before every test, so each test gets a fresh home activity and reads url from the first
     * entry of Constants.mUrls.
     */
    @Before
    public void openHome() throws Exception {
        TestSupport.firstMenuPage();
        url = Constants.mUrls.get(0);
        home = Robolectric.setupActivity(HmHomeActivity.class);
    }

    /**
     * Returns the latest popup the application has shown. After tap it is still the dismissed
     * popup, so its content view can be used again.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Opens the share popup as the page does and taps one of its items, which closes it. */
    private void tap(int item) throws Exception {
        WebView web = (WebView) home.findViewById(R.id.hsmwebview);
        ((HmHomeActivity.JavaScriptNextTv) shadowOf(web).getJavascriptInterface("NextTv")).onSocialShare();
        // Waits for the popup to be showing, not just created, before its item is clicked.
        TestSupport.waitFor(() -> popup() != null && popup().isShowing());
        popup().getContentView().findViewById(item).performClick();
        // Every item click closes the popup, whether or not a share follows.
        assertFalse(popup().isShowing());
    }


    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with Robolectric's package manager; tests that skip this see the
        // app as not installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void weChatSessionReachesWeChatWithTitleUrlAndScene() throws Exception {
        install("com.tencent.mm");
        tap(R.id.ll_wechat);
        Intent sent = TestSupport.startedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals(url, sent.getStringExtra("url"));
        assertEquals(((WebView) home.findViewById(R.id.hsmwebview)).getTitle(), sent.getStringExtra("title"));
        // The scene extra must be the WeChat SDK's session scene, which is what separates this
        // item from the timeline item.
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.getIntExtra("scene", -1));

        // a tap that comes after the popup has closed shares nothing
        home.onClick(popup().getContentView().findViewById(R.id.ll_wechat));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void weChatTimelineWithoutWeChatAsksToInstallIt() throws Exception {
        tap(R.id.ll_wechat_friend);
        assertEquals("请先安装微信应用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void weiboHandsTitleAndUrlToWeiboOrToastsItIsNotInstalled() throws Exception {
        tap(R.id.ll_sinaweibo);
        Intent share = TestSupport.startedActivity();
        assertEquals(WBShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(url, share.getStringExtra("URL"));
        // The text Weibo must receive is the title, a space, then the URL, built here from the
        // extras the share screen was given.
        String text = share.getStringExtra("Title") + " " + url;

        // Without Weibo installed, the share screen shows a not-installed toast and finishes at
        // once.
        Activity none = Robolectric.buildActivity(WBShareActivity.class, share).create().get();
        assertEquals("您还未安装微博客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());

        install("com.sina.weibo");
        // The same intent, built again after Weibo is installed, now forwards to the Weibo
        // package.
        Robolectric.buildActivity(WBShareActivity.class, share).create();
        Intent weibo = TestSupport.startedActivity();
        assertEquals("com.sina.weibo", weibo.getPackage());
        assertEquals(text, weibo.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void moreOpensTheSystemChooserWithTitleAndUrl() throws Exception {
        tap(R.id.ll_addmore);
        Intent more = TestSupport.startedActivity();
        assertEquals(SocialShareActivity.class.getName(), more.getComponent().getClassName());
        String title = more.getStringExtra("Title");
        assertEquals(url, more.getStringExtra("URL"));

        Activity chooserPage = Robolectric.buildActivity(SocialShareActivity.class, more).create().get();
        Intent chooser = TestSupport.startedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose subject is the title and whose text is the title,
        // a space and the URL.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(title, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(title + " " + url, send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(chooserPage.isFinishing());
    }
}
