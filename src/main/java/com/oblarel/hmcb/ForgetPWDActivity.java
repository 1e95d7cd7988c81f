/*
 * Runs a two-step password reset. The first button sends the country code and user id to
 * ChangePasswordProcessor to request a code. The second sends the same two fields, plus the typed
 * code and new password, to VerifyChangePasswordProcessor. Each step checks its own fields on the
 * device first and shows a toast instead of sending when one is empty. Replies come back through a
 * JsonRequestCallback that logs them and shows a toast, and only a successful change closes the
 * activity. The steps share nothing but the text fields, so the second can be tried without the
 * first.
 */
package com.oblarel.hmcb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.oblarel.hmcb.server.listeners.JsonRequestCallback;
import com.oblarel.hmcb.server.processors.ChangePasswordProcessor;
import com.oblarel.hmcb.server.processors.VerifyChangePasswordProcessor;

import org.json.JSONObject;

/**
 * Password change screen: asks the server for a token by SMS, then sets the new password with
 * it. Finishes once changed.
 */
public class ForgetPWDActivity extends Activity implements OnClickListener {

	private LoginHeaderView mHeaderView;
	private EditText mCountryCode;
	private EditText mUserid;
	private EditText mToken;
	private EditText mPwd;
	private Button mRequest;
	private Button mChange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forgetpwd);

		mHeaderView = (LoginHeaderView) findViewById(R.id.forgetpwd_HeaderView);
		mHeaderView.setHeaderTitle("忘记密码");

		mCountryCode = (EditText) findViewById(R.id.et_countrycode);
		mUserid = (EditText) findViewById(R.id.et_userid);
		mToken = (EditText) findViewById(R.id.et_token);
		mPwd = (EditText) findViewById(R.id.et_password);

		mRequest = (Button) findViewById(R.id.bt_request);
		// Both buttons use this activity as their listener, and onClick tells them apart by view
		// id.
		mRequest.setOnClickListener(this);
		mChange = (Button) findViewById(R.id.bt_change);
		mChange.setOnClickListener(this);
	}

	/**
	 * Only the user id is required here; the country code is sent as typed, even when empty.
	 */
	private void requestToken() {
		String userid = mUserid.getText().toString();

		if (userid.equals("")) {
			Toast.makeText(this, getString(R.string.input_username_warning), Toast.LENGTH_SHORT).show();
		} else {
			ChangePasswordProcessor processor = new ChangePasswordProcessor(this);
			processor.request(this, mCountryCode.getText().toString(), userid, new JsonRequestCallback() {

				@Override
				public void onRequestSuccess(JSONObject value) {
					Logger.d(value.toString());
					Toast.makeText(ForgetPWDActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onRequestFailed(String errorMessage) {
					Logger.e(errorMessage);
					Toast.makeText(ForgetPWDActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private void changePassword() {
		String userid = mUserid.getText().toString();
		String token = mToken.getText().toString();
		String password = mPwd.getText().toString();

		// Fields are checked in the order user id, code, password, so only the first empty one is
		// reported.
		if (userid.equals("")) {
			Toast.makeText(this, getString(R.string.input_username_warning), Toast.LENGTH_SHORT).show();
		} else if (token.equals("")) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else if (password.equals("")) {
			Toast.makeText(this, getString(R.string.input_password_warning), Toast.LENGTH_SHORT).show();
		} else {
			VerifyChangePasswordProcessor processor = new VerifyChangePasswordProcessor(this);
			processor.request(this, mCountryCode.getText().toString(), userid, password, token,
					new JsonRequestCallback() {

				@Override
				public void onRequestSuccess(JSONObject value) {
					Logger.d(value.toString());
					Toast.makeText(ForgetPWDActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
					// The screen closes only on success; a failure leaves the fields filled so the
					// user can correct them and retry.
					finish();
				}

				@Override
				public void onRequestFailed(String errorMessage) {
					Logger.e(errorMessage);
					Toast.makeText(ForgetPWDActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		// Clicks from any other view fall through to default and do nothing.
		switch (view.getId()) {
		case R.id.bt_request:
			requestToken();
			break;
		case R.id.bt_change:
			changePassword();
			break;
		default:
			break;
		}
	}
}
