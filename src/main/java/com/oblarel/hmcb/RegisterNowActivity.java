/*
 * Runs signup through up to three requests keyed by country code and user id. register sends the
 * password to SignupProcessor, verify sends the typed code to VerifySignupProcessor, and resend
 * asks ResendSignupSMSProcessor for a new code. Each action checks its own required fields first
 * and shows a toast instead of sending when one is empty. Replies come back through a
 * JsonRequestCallback that logs them and shows a toast, and only a successful verification closes
 * the screen. The actions keep no state between them apart from the text fields.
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
import com.oblarel.hmcb.server.processors.ResendSignupSMSProcessor;
import com.oblarel.hmcb.server.processors.SignupProcessor;
import com.oblarel.hmcb.server.processors.VerifySignupProcessor;

import org.json.JSONObject;

/**
 * Signup screen: registers a phone number and password, then verifies it with the SMS code.
 * Finishes once verified.
 */
public class RegisterNowActivity extends Activity implements OnClickListener {

	private LoginHeaderView mHeaderView;
	private EditText mCountryCode;
	private EditText mUserid;
	private EditText mPwd;
	private EditText mVcode;
	private Button mRegister;
	private Button mVerify;
	private Button mResend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, or the window rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);

		mHeaderView = (LoginHeaderView) findViewById(R.id.register_HeaderView);
		mHeaderView.setHeaderTitle("注册");

		mCountryCode = (EditText) findViewById(R.id.et_countrycode);
		mUserid = (EditText) findViewById(R.id.et_userid);
		mPwd = (EditText) findViewById(R.id.et_password);
		mVcode = (EditText) findViewById(R.id.et_vcode);

		// All three buttons use this activity as their click listener, and onClick dispatches on
		// their ids.
		mRegister = (Button) findViewById(R.id.bt_register);
		mRegister.setOnClickListener(this);
		mVerify = (Button) findViewById(R.id.bt_verify);
		mVerify.setOnClickListener(this);
		mResend = (Button) findViewById(R.id.bt_resend);
		mResend.setOnClickListener(this);
	}

	/**
	 * User id and password must be non-empty; the country code is passed as typed and never
	 * checked.
	 */
	private void register() {
		String userid = mUserid.getText().toString();
		String password = mPwd.getText().toString();

		if (userid.equals("")) {
			Toast.makeText(this, getString(R.string.input_username_warning), Toast.LENGTH_SHORT).show();
		} else if (password.equals("")) {
			Toast.makeText(this, getString(R.string.input_password_warning), Toast.LENGTH_SHORT).show();
		} else {
			SignupProcessor processor = new SignupProcessor(this);
			processor.request(this, mCountryCode.getText().toString(), userid, password,
					new JsonRequestCallback() {

				@Override
				public void onRequestSuccess(JSONObject value) {
					Logger.d(value.toString());
					Toast.makeText(RegisterNowActivity.this, "注册成功，验证码已发送", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onRequestFailed(String errorMessage) {
					Logger.e(errorMessage);
					Toast.makeText(RegisterNowActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Verification needs only the user id and the code; the password field is not sent.
	 */
	private void verify() {
		String userid = mUserid.getText().toString();
		String vcode = mVcode.getText().toString();

		if (userid.equals("")) {
			Toast.makeText(this, getString(R.string.input_username_warning), Toast.LENGTH_SHORT).show();
		} else if (vcode.equals("")) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else {
			VerifySignupProcessor processor = new VerifySignupProcessor(this);
			processor.request(this, mCountryCode.getText().toString(), userid, vcode,
					new JsonRequestCallback() {

				@Override
				public void onRequestSuccess(JSONObject value) {
					Logger.d(value.toString());
					Toast.makeText(RegisterNowActivity.this, "验证成功", Toast.LENGTH_SHORT).show();
					// Only this step closes the screen; register and resend leave it open for the
					// next step.
					finish();
				}

				@Override
				public void onRequestFailed(String errorMessage) {
					Logger.e(errorMessage);
					Toast.makeText(RegisterNowActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Needs only the user id; the password and code fields are ignored.
	 */
	private void resend() {
		String userid = mUserid.getText().toString();

		if (userid.equals("")) {
			Toast.makeText(this, getString(R.string.input_username_warning), Toast.LENGTH_SHORT).show();
		} else {
			ResendSignupSMSProcessor processor = new ResendSignupSMSProcessor(this);
			processor.request(this, mCountryCode.getText().toString(), userid,
					new JsonRequestCallback() {

				@Override
				public void onRequestSuccess(JSONObject value) {
					Logger.d(value.toString());
					Toast.makeText(RegisterNowActivity.this, "验证码已重新发送", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onRequestFailed(String errorMessage) {
					Logger.e(errorMessage);
					Toast.makeText(RegisterNowActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		// Any id other than the three buttons falls to default and is ignored.
		switch (view.getId()) {
		case R.id.bt_register:
			register();
			break;
		case R.id.bt_verify:
			verify();
			break;
		case R.id.bt_resend:
			resend();
			break;
		default:
			break;
		}
	}
}
