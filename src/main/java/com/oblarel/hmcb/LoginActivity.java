/*
 * Login screen with username and password fields whose clear buttons show only while the field
 * holds text, and buttons that open password recovery and registration. login() requires both
 * fields to be non-empty and sends them through LoginProcessor. On success it stores
 * data.auth_cookie with SharedPrefHelper and passes the same cookie to the first WebView in
 * Constants.mViews through a javascript: call. onActivityResult routes results to the Weibo SSO
 * handler and, for request code 11101, to the QQ listener held by the SocialLogin view.
 */
package com.oblarel.hmcb;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oblarel.hmcb.server.listeners.JsonRequestCallback;
import com.oblarel.hmcb.server.processors.LoginProcessor;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements OnClickListener,
		OnTouchListener {

	private LoginHeaderView mHeaderView;
	private Button mForget;
	private Button mRegister;
	private Button mLogin;

	private EditText mUsername;
	private EditText mPwd;

	private Button mUsernameClear;
	private Button mPwdClear;

	private TextView mTitle;
	private TextWatcher mUsernameWatcher;
	private TextWatcher mPasswordWatcher;
	private SocialLogin mSocialLogin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loginview);

        // SocialLogin supplies the Weibo and QQ handlers that onActivityResult needs.
        mSocialLogin = (SocialLogin)findViewById(R.id.login_SocialLogin);
		mForget = (Button) findViewById(R.id.login_forget);
		mForget.setOnClickListener(this);

		mRegister = (Button) findViewById(R.id.login_register);
		mRegister.setOnClickListener(this);

		mLogin = (Button) findViewById(R.id.login);
		mLogin.setOnClickListener(this);


		// Must run before the fields are looked up, because the watchers it creates are attached
		// right below.
		initWatcher();
		mUsername = (EditText) findViewById(R.id.et_username);
		mUsername.addTextChangedListener(mUsernameWatcher);

		mPwd = (EditText) findViewById(R.id.et_password);
		mPwd.addTextChangedListener(mPasswordWatcher);

		mUsernameClear = (Button)findViewById(R.id.bt_username_clear);
		mUsernameClear.setOnClickListener(this);

		mPwdClear = (Button)findViewById(R.id.bt_pwd_clear);
		mPwdClear.setOnClickListener(this);


		mTitle = (TextView)findViewById(R.id.login_title);
		// The title joins the app name and the login label with no separator.
		mTitle.setText(getString(R.string.app_name) + getString(R.string.login_title_label));

		mHeaderView = (LoginHeaderView) findViewById(R.id.login_HeaderView);
		mHeaderView.setHeaderTitle(R.string.login_login);

	}

	private void initWatcher()
	{
		mUsernameWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// INVISIBLE, not GONE, keeps the button's space, so the field does not shift when
				// text appears or is cleared.
				if (s.toString().length() > 0) {
					mUsernameClear.setVisibility(View.VISIBLE);
				} else {
					mUsernameClear.setVisibility(View.INVISIBLE);
				}
			}
		};

		mPasswordWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same rule as the username watcher, applied to the password clear button.
				if (s.toString().length() > 0) {

					mPwdClear.setVisibility(View.VISIBLE);
				} else {

					mPwdClear.setVisibility(View.INVISIBLE);
				}
			}
		};
	}
	private void forgetPassword() {

		Intent i = new Intent(this, ForgetPWDActivity.class);
		// NEW_TASK is added to both screens this activity opens.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	private void registerNow() {

		Intent i = new Intent(this, RegisterNowActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	private void login()
	{
		String username = mUsername.getText().toString();
		String password = mPwd.getText().toString();

		// Username is checked first, so with both fields empty only the username warning is shown.
		if(username != null && !username.equals(""))
		{
			if(password != null && !password.equals(""))
			{
				LoginProcessor processor = new LoginProcessor(this);
				// The result arrives through the callback; success only stores the cookie and
				// shows a toast, and this activity stays open.
				processor.request(this,username,password,"1",new JsonRequestCallback(){

					@Override
					public void onRequestSuccess(JSONObject value) {
						Logger.d(value.toString());
						try
						{
							// Expects a response shaped like {"data":{"auth_cookie":{...}}}; a
							// missing key throws JSONException, caught below, so nothing is stored
							// and no success toast appears.
							JSONObject auth_cookie = value.getJSONObject("data").getJSONObject("auth_cookie");
							SharedPrefHelper.set(LoginActivity.this,"auth_cookie",auth_cookie.toString());

							// 把登录凭证同步给首页的网页
							if(Constants.mViews.size() > 0)
							{
								WebView vb = (WebView)Constants.mViews.get(0).findViewById(R.id.hsmwebview);
								// The cookie's JSON text is placed directly as the JavaScript
								// argument, e.g. javascript:set_login_cookie({"k":"v"}); the view
								// at index 0 must contain R.id.hsmwebview.
								vb.loadUrl("javascript:set_login_cookie("+auth_cookie.toString()+")");
							}
							Toast.makeText(LoginActivity.this,getString(R.string.login_success),Toast.LENGTH_SHORT).show();
						}
						catch(JSONException e)
						{
							e.printStackTrace();
						}


					}

					@Override
					public void onRequestFailed(String errorMessage) {
						// The server's error text is shown to the user unchanged.
						Logger.e(errorMessage);
						Toast.makeText(LoginActivity.this,errorMessage,Toast.LENGTH_SHORT).show();
					}
				});
			}
			else
			{
				Toast.makeText(this,getString(R.string.input_password_warning),Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(this,getString(R.string.input_username_warning),Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_username_clear:
			// Setting empty text fires the watcher, which hides this clear button again.
			mUsername.setText("");
			break;
		case R.id.bt_pwd_clear:
			mPwd.setText("");
			break;
		case R.id.login:
			login();
			break;
		case R.id.login_forget:
			forgetPassword();
			break;
		case R.id.login_register:
			registerNow();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			
		} else if (event.getAction() == MotionEvent.ACTION_UP) {

		}

		// Returning false leaves every touch event unconsumed, so normal handling continues.
		return false;
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

    /**
     * 当使用SSO授权登录方式时，在Activity中，必须在onActivityResult中实现如下代码
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to the super implementation before the social login handlers see
        // them.
        super.onActivityResult(requestCode, resultCode, data);

        // 使用SSO登录授权
        SsoHandler ssoHandler = mSocialLogin.getWeiboSsoHandler();
        // Every result goes to the Weibo handler when one exists, whatever the request code.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        // 使用QQ授权登录
        if (requestCode == 11101) {
            // Reached only for request code 11101, and the result is passed on only when
            // SocialLogin holds both a listener and a Tencent instance.
            IUiListener uiListener = mSocialLogin.getQQLoginListener();
            Tencent tencent = mSocialLogin.getQQTencent();
            if(uiListener != null && tencent != null) {
                Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
            }
        }
    }
}
