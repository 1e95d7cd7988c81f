// Stand-in for the WeChat SDK's WXAPIFactory: a plain IWXAPI that finds the WeChat host app
// (package com.tencent.mm) through the PackageManager and hands shares to it by an Intent.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {
    static final String WX_PACKAGE = "com.tencent.mm";
    static final String ACTION_SEND_MESSAGE = "com.tencent.mm.action.SEND_MESSAGE";

    /**
     * checkSignature is ignored here, whereas the WeChat SDK uses it to decide whether to verify
     * WeChat's signing certificate.
     */
    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        final Context appContext = context.getApplicationContext();
        return new IWXAPI() {
            private String mAppId = appId;

            @Override
            public boolean isWXAppInstalled() {
                try {
                    appContext.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            // In this stub, supporting the API means only being installed, while the WeChat SDK
            // also checks that the installed WeChat version supports its API.
            @Override
            public boolean isWXAppSupportAPI() {
                return isWXAppInstalled();
            }

            @Override
            public boolean registerApp(String appId) {
                mAppId = appId;
                return isWXAppInstalled();
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                Intent intent = new Intent(ACTION_SEND_MESSAGE);
                intent.setPackage(WX_PACKAGE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("title", req.message.title);
                intent.putExtra("description", req.message.description);
                intent.putExtra("url", req.message.mediaObject.webpageUrl);
                intent.putExtra("scene", req.scene);
                intent.putExtra("transaction", req.transaction);
                try {
                    appContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    return false;
                }
                return true;
            }
        };
    }
}
