/*
 * Shows a login form, and on submit gets a push registration id before it posts the user name,
 * password and that id to the login endpoint. If PushAgent has no stored id, registration runs
 * first and the request is sent from its success callback. HttpManager returns the reply to
 * callback, which dismisses the progress dialog. On a non-empty token it saves the token, the user
 * name and the "btns" string through the application object, then opens MainActivity and finishes
 * this screen. The user name is prefilled from preferences when one was saved.
 */
package com.melrovan.manager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.melrovan.manager.NalaApplication;
import com.melrovan.manager.R;
import com.melrovan.manager.http.BaseJSONObject;
import com.melrovan.manager.http.HttpManager;
import com.melrovan.manager.http.IRequestCallBack;
import com.melrovan.manager.http.RequestParams;
import com.melrovan.manager.http.ResponseData;
import com.melrovan.manager.utils.PreferenceHelper;
import com.melrovan.manager.utils.Utils;
import com.melrovan.manager.widget.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

/**
 * Implements IRequestCallBack so that HttpManager delivers the login reply to callback; only one
 * request kind is sent, so the type argument is not checked.
 */
public class LoginActivity extends AppCompatActivity implements IRequestCallBack {

	private EditText userNameEt;
	private EditText passwordEt;
	private ImageView passwordHiddenBtn;

	/**
	 * Created on the first login attempt and then reused. It is dismissed in callback, on push
	 * registration failure and in onDestroy.
	 */
	private CustomProgressDialog progressDialog;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		adjustStatusBar();

		userNameEt = (EditText)findViewById(R.id.user_name);
		passwordEt = (EditText)findViewById(R.id.user_password);
		// Starts masked. The masked value combines TYPE_CLASS_TEXT with the password variation, so
		// it never equals the bare visible-password flag that the toggle below checks for.
		passwordEt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordHiddenBtn = (ImageView)findViewById(R.id.user_password_hidden);
		passwordHiddenBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Matches only after the else branch has run, because that branch sets
				// TYPE_TEXT_VARIATION_VISIBLE_PASSWORD alone, without TYPE_CLASS_TEXT.
				if (passwordEt.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
				{
					//隐藏密码
					passwordEt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					passwordHiddenBtn.setImageResource(R.drawable.seller_hide);
				}
				else
				{
					//显示密码
					passwordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					passwordHiddenBtn.setImageResource(R.drawable.seller_show);
				}
			}
		});
		findViewById(R.id.action_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLogin();
			}
		});

		// When a phone number is stored it becomes the user name, and focus moves to the password
		// field.
		String savedPhoneNum = new PreferenceHelper(this).getPhoneNum();
		if (!TextUtils.isEmpty(savedPhoneNum))
		{
			userNameEt.setText(savedPhoneNum);
			passwordEt.requestFocus();
		}

		// After 300 ms on the main thread, asks the application to finish the main screen.
		// MainActivity registers itself for this through saveMainActivity.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				NalaApplication.getInstance().finishMainActivity();
			}
		},300);

		PushAgent.getInstance(this).onAppStart();
	}

	/**
	 * Both fields are read once into finals, so the push registration callback sends the values as
	 * they were at tap time.
	 */
	private void doLogin() {
		final String userName = userNameEt.getText().toString();
		final String password = passwordEt.getText().toString();

		if (TextUtils.isEmpty(userName)||TextUtils.isEmpty(password))
		{
			Utils.showToast("用户名或密码不能为空");
		}
		else
		{
			if (progressDialog == null)
			{
				progressDialog = new CustomProgressDialog(this);
			}
			// Calls show only when the dialog is hidden, so repeated taps during a request do not
			// show it again.
			if (!progressDialog.isShowing())
			{
				progressDialog.show();
			}

			String registrationId = PushAgent.getInstance(this).getRegistrationId();


			// An empty id means PushAgent has not registered this device yet. Login then waits for
			// registration, and nothing is sent if registration fails.
			if (TextUtils.isEmpty(registrationId))
			{
				PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
					@Override
					public void onSuccess(String deviceToken) {
						sendLoginRequest(userName,password,deviceToken);
					}

					@Override
					public void onFailure(String errorCode, String errorMessage) {
						// The request is never sent on this path. The dialog is dismissed here
						// because callback will not run.
						Utils.showToast("推送异常");
						progressDialog.dismiss();
					}
				});
			}
			else
			{
				sendLoginRequest(userName,password,registrationId);
			}
		}
	}

	/**
	 * The push device token travels under the "imei" key. Request type 1 is passed through to
	 * callback unchanged.
	 */
	private void sendLoginRequest(String userName,String password,String imei)
	{
		RequestParams requestParams = new RequestParams();
		requestParams.put("userName",userName);
		requestParams.put("password",password);
		requestParams.put("apptype","ANDROID");
		requestParams.put("imei",imei);
		HttpManager.request("sellerApp/platformLogin/submit",requestParams,1,this);
	}
	/**
	 * If the status bar was made immersive, the placeholder view is sized to the status bar height
	 * so the content starts below it. It gets a background only when dark mode was not applied.
	 * Otherwise the placeholder is removed with GONE.
	 */
	private void adjustStatusBar()
	{
		boolean immerseDone =  Utils.immerseStatusBar(this);
		boolean darkMode = Utils.setDarkMode(this);

		View positionView = findViewById(R.id.login_position_view);
		if (immerseDone)
		{
			ViewGroup.LayoutParams layoutParams = positionView.getLayoutParams();
			layoutParams.height = Utils.getStatusBarHeight(this);
			positionView.setLayoutParams(layoutParams);
			if (!darkMode)
			{
				positionView.setBackgroundResource(R.drawable.status_bar_back);
			}
		}
		else
		{
			positionView.setVisibility(View.GONE);
		}
	}

	@Override
	public void callback(ResponseData responseData, int type) {
		if (progressDialog!=null&&progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}

		// Failures show the server or network message. The dialog has already been dismissed above
		// in every case.
		if (responseData.isErrorCaught())
			Utils.showToast(responseData.getErrorMessage());
		else {
			// A model without a token does nothing visible. A missing model shows a data error
			// toast.
			BaseJSONObject jsonObject = responseData.getJsonResult().optBaseJSONObject("model");
			if (jsonObject != null) {
				String token = jsonObject.optString("token");
				String authStr = jsonObject.optString("btns");
				if (!TextUtils.isEmpty(token)) {
					((NalaApplication) getApplication()).saveLoginInfo(token, userNameEt.getText().toString(), authStr);
					Utils.showToast("登录成功");
					startActivity(new Intent(this,MainActivity.class));
					finish();
				}
			} else
				Utils.showToast("数据异常，请稍后再试");
		}
	}

	/**
	 * MobclickAgent session tracking needs onResume and onPause paired on every screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog is not left attached to the window of a
		// destroyed activity.
		if (progressDialog!=null&&progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
