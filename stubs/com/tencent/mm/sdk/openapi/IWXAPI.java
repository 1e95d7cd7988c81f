// Stand-in for the WeChat SDK's IWXAPI: the app's handle on the WeChat host app.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean isWXAppInstalled();
    boolean isWXAppSupportAPI();
    boolean registerApp(String appId);
    boolean sendReq(SendMessageToWX.Req req);
}
