// Stand-in for the QQ SDK's IUiListener: told how a QQ sign-in ended.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);
    void onCancel();
}
