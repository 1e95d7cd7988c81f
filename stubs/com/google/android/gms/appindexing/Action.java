// Stand-in for Google App Indexing's Action: a plain holder of a viewed page's type, name and addresses.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {
    public static final String TYPE_VIEW = "ViewAction";

    private String mType;
    private String mName;
    private Uri mWebUrl;
    private Uri mAppUri;

    private Action(String type, String name, Uri webUrl, Uri appUri) {
        mType = type;
        mName = name;
        mWebUrl = webUrl;
        mAppUri = appUri;
    }

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action(type, name, webUrl, appUri);
    }
}
