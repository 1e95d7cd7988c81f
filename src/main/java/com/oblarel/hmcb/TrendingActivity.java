package com.oblarel.hmcb;

/**
 * The vip tab: MeActivity's page and NextTv bridge, showing the trending page.
 */
public class TrendingActivity extends MeActivity {

    @Override
    protected String getPageUrl() {
        return "http://video.example/mobile-app/pages/trending.html";
    }
}
