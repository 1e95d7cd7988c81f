/*
 * Inflates two sign-in buttons into this layout and starts a Weibo SSO or QQ login when one is
 * tapped. Each tap creates a fresh handler or Tencent instance, plus its listener, and stores them
 * in fields, replacing any earlier ones. Both flows only log the result and show a toast. The
 * context must be an Activity, because both SDK calls cast it to one.
 */
package com.oblarel.hmcb;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * Weibo and QQ sign-in buttons. The hosting Activity forwards its results to the handler,
 * listener and Tencent instance given by the getters (null until a sign-in starts).
 */
public class SocialLogin extends LinearLayout {

	private Context mContext;
	private Button mWeiboLogin;
	private Button mQQLogin;

	private SsoHandler mSsoHandler;
	private Tencent mTencent;
	private IUiListener mQQLoginListener;

	public SocialLogin(Context context) {
		this(context, null);
	}

	public SocialLogin(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.mContext = context;
		// With attachToRoot set to true, the layout is added under this view and the returned root
		// is this view, so findViewById finds the buttons.
		View v = LayoutInflater.from(context).inflate(R.layout.social_login, this, true);

		mWeiboLogin = (Button) v.findViewById(R.id.bt_weibo_login);
		mWeiboLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				weiboLogin();
			}
		});

		mQQLogin = (Button) v.findViewById(R.id.bt_qq_login);
		mQQLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				qqLogin();
			}
		});
	}

	private void weiboLogin() {
		// A new handler is made on each tap, and the getter returns the latest one, which the host
		// must use when forwarding results.
		mSsoHandler = new SsoHandler((Activity) mContext);
		mSsoHandler.authorize(new WeiboAuthListener() {

			@Override
			public void onComplete(Bundle values) {
				Logger.d("weibo login: " + values);
				Toast.makeText(mContext, "微博登录成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				Toast.makeText(mContext, "微博登录已取消", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void qqLogin() {
		// The Tencent instance is rebuilt on every tap from the app id and the context.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
		mQQLoginListener = new IUiListener() {

			@Override
			public void onComplete(Object response) {
				Logger.d("qq login: " + response);
				Toast.makeText(mContext, "QQ登录成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				Toast.makeText(mContext, "QQ登录已取消", Toast.LENGTH_SHORT).show();
			}
		};
		// The listener is stored in a field before login, so the getter can hand it to the host
		// for forwarding results.
		mTencent.login((Activity) mContext, "all", mQQLoginListener);
	}

	/**
	 * Each getter returns null until its button has been tapped for the first time.
	 */
	public SsoHandler getWeiboSsoHandler() {
		return mSsoHandler;
	}

	public IUiListener getQQLoginListener() {
		return mQQLoginListener;
	}

	public Tencent getQQTencent() {
		return mTencent;
	}
}
