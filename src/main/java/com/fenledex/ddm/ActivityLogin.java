/*
 * Logs the user in and keeps the session. On the first launch it records a preference flag and
 * opens an intro screen; otherwise it shows the login form with links to registration and password
 * recovery. After a successful login it stores the returned user in BaseActivity.userInfo and the
 * local database. It also copies the session cookies from its own HTTP client into a
 * preferences-backed store installed on the shared XUtilsHelper client, then opens MainActivity.
 * Back and the home action end the whole process.
 */
package com.fenledex.ddm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.PreferencesCookieStore;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.fenledex.ddm.model.HttpStatus;
import com.fenledex.ddm.model.UserInfo;
import com.fenledex.ddm.utils.XUtilsHelper;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class ActivityLogin extends ContentBaseActivity {

	@ViewInject(R.id.username)
	private EditText username;

	@ViewInject(R.id.password)
	private EditText password;
	
	private ProgressDialog dialog;
	
	private String SHARE_APP_TAG = "SHARE_APP_TAG";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences setting = getSharedPreferences(SHARE_APP_TAG, MODE_PRIVATE);
		// The flag defaults to true, so only a run before commit writes false opens
		// ActivityVectoring; the login layout still loads beneath it.
		Boolean user_first = setting.getBoolean("FIRST", true);
		if (user_first) {// 跳转到第一次安装页面
			setting.edit().putBoolean("FIRST", false).commit();
			Intent intent = new Intent(ActivityLogin.this, ActivityVectoring.class);
			startActivity(intent);
		}
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		initView();
	}
	
	private void initView(){
		setTitle("登  陆");
		
		ClickableSpan clickableSpan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				openGPSSetting();
			}
		};

		String tips = "为了保持您完整的使用和体验本软件的所有功能，请务必保证您的 定位功能 处于开启状态";
		SpannableString spannableString = new SpannableString(tips);
		// the link covers the highlighted phrase including its surrounding spaces
		int start = tips.indexOf(" 定位功能 ");
		// start + 6 spans the leading space, the four-character phrase and the trailing space; the
		// phrase in tips and in indexOf must stay identical, or start becomes -1.
		int end = start + 6;
		spannableString.setSpan(clickableSpan, start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView login_tips = (TextView) findViewById(R.id.login_tips);
		login_tips.setText(spannableString);
		login_tips.setLinkTextColor(Color.BLUE);
		login_tips.setMovementMethod(LinkMovementMethod.getInstance());
		login_tips.setFocusable(false);
		login_tips.setClickable(false);
		login_tips.setLongClickable(false);
	}

	@OnClick(R.id.forget)
	public void btn_forget_click(View v) {
		Intent intent = new Intent(this, ActivityForgetPwd.class);
		startActivity(intent);
	}
	
	@OnClick(R.id.reg)
	public void btn_reg_click(View v) {
		Intent intent = new Intent(this, ActivityReg.class);
		startActivity(intent);
	}

	@OnClick(R.id.login)
	public void btn_login(View v) {
		// Unlike the other forms, these checks don't trim, so a password of only spaces passes and
		// is sent.
		if (username.getText().toString().equals("")) {
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_LONG).show();
		} else if (password.getText().toString().equals("")) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
		} else {
			dialog = ProgressDialog.show(this, null, "请稍等...");
			// A dedicated HttpUtils is used instead of the shared helper, so the cookies set by
			// this response can be read back from its client afterwards.
			final HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("user", username.getText().toString());
			params.addBodyParameter("password", password.getText().toString());
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://api.example/index.php/Home/User/login", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException err, String msg) {
							dialog.dismiss();
							Toast.makeText(ActivityLogin.this,
									msg,
									Toast.LENGTH_LONG).show();
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							dialog.dismiss();
							Gson gson = new Gson();
							// A null result means failure. Status 0 means info is an error
							// message; any other status means info holds the user record as JSON.
							HttpStatus status = HttpStatus.parse(responseInfo.result);
							if (status == null) {
								Toast.makeText(ActivityLogin.this,
										"登录失败",
										Toast.LENGTH_LONG).show();
							} else if (status.getStatus() == 0) {
								Toast.makeText(ActivityLogin.this,
										status.getInfo().toString(),
										Toast.LENGTH_LONG).show();
							} else {
								UserInfo userinfo = gson.fromJson(status
										.getInfo().toString(), UserInfo.class);
								BaseActivity.userInfo = userinfo;

								// Every stored UserInfo row is deleted before saving, which keeps
								// a single saved user. A database error is only logged, and login
								// continues.
								try {
									DbUtils.create(getApplicationContext())
											.deleteAll(UserInfo.class);
									DbUtils.create(getApplicationContext())
											.save(userinfo);
								} catch (DbException e) {
									e.printStackTrace();
								}

								// The client is cast to DefaultHttpClient to reach its cookie
								// store. Each cookie is copied into the SharedPreferences-backed
								// store, so later requests through XUtilsHelper carry this
								// session.
								DefaultHttpClient httpClient = (DefaultHttpClient) httpUtils.getHttpClient();
							    List<Cookie> cookies = httpClient.getCookieStore().getCookies();
							    PreferencesCookieStore preferencesCookieStore = new PreferencesCookieStore(getApplication());
							    for (Cookie cookie : cookies) {
							        preferencesCookieStore.addCookie(cookie);
							    }
							    XUtilsHelper.getInstence(getApplicationContext()).configCookieStore(preferencesCookieStore);
							    
								Toast.makeText(ActivityLogin.this,
										"登录成功",
										Toast.LENGTH_LONG).show();
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(),
										MainActivity.class);
								// NEW_TASK is needed because the activity is started from the
								// application context rather than from this activity.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								getApplicationContext().startActivity(intent);
								// Finishing removes the login screen, so back from MainActivity
								// does not return here.
								finish();
							}
						}
					});
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		switch (item.getItemId()) {
		case android.R.id.home:
			// System.exit(0) ends the process, so the super call below is reached only for other
			// items; the back key in onKeyDown behaves the same way.
			System.exit(0);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}
}
