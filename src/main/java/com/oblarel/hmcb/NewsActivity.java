package com.oblarel.hmcb;

/**
 * The news tab: MeActivity's page and NextTv bridge, showing the discovery page.
 */
public class NewsActivity extends MeActivity {

    @Override
    protected String getPageUrl() {
        return Constants.NEW_PAGE;
    }
}
