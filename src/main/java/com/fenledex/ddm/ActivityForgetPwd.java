/*
 * Resets a password in two steps: the user asks for a verification code for the entered account,
 * then submits that code with a new password typed twice. Two extras from the launching Intent can
 * replace the default title and the relative endpoint path, which is appended to the fixed host on
 * submit. Both buttons share one ProgressDialog field, shown before each request and dismissed
 * first in every callback. A span in the tip text opens the location settings through
 * openGPSSetting from the base class.
 */
package com.fenledex.ddm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.fenledex.ddm.model.HttpStatus;
import com.fenledex.ddm.utils.XUtilsHelper;

public class ActivityForgetPwd extends ContentBaseActivity {

	/**
	 * Holds a relative path only; btn_sumbit prefixes the host, and onCreate replaces it when the
	 * Intent carries a non-empty url extra.
	 */
	protected String url = "index.php/Home/User/resetPassword";

	@ViewInject(R.id.input_verify)
	protected EditText input_verify;

	@ViewInject(R.id.username)
	protected EditText username;

	@ViewInject(R.id.password)
	protected EditText password;

	@ViewInject(R.id.com_password)
	protected EditText com_password;
	
	protected ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		ViewUtils.inject(this);
		String title = getIntent().getStringExtra("title");
		if (title == null || title.equals("")) {
			setTitle("找回密码");
		} else {
			setTitle(title);
		}
		// A null or empty extra keeps the field's default, so launching without extras, as the
		// login screen does, targets the reset path.
		String url = getIntent().getStringExtra("url");
		if (url != null && !url.equals("")) {
			this.url = url;
		}
		initView();
	}

	private void initView() {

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
		// The 6 is the length of the searched phrase: one space, four characters, one space. The
		// phrase in tips and the one passed to indexOf must stay identical, or start becomes -1
		// and the span range is invalid.
		int end = start + 6;
		spannableString.setSpan(clickableSpan, start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView reg_tips = (TextView) findViewById(R.id.reg_tips);
		reg_tips.setText(spannableString);
		reg_tips.setLinkTextColor(Color.BLUE);
		reg_tips.setMovementMethod(LinkMovementMethod.getInstance());
		// These calls come after setMovementMethod, which itself changes focusability and
		// clickability, so moving them before it changes the result.
		reg_tips.setFocusable(false);
		reg_tips.setClickable(false);
		reg_tips.setLongClickable(false);
	}

	@OnClick(R.id.btn_sumbit)
	public void btn_sumbit(View v) {
		// Checks run in order: username, code, then password match, and only the first failure is
		// reported. Two blank passwords are equal and pass the match check.
		if (username.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_LONG).show();
		} else if (input_verify.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
		} else if (!com_password.getText().toString().trim()
				.equals(password.getText().toString().trim())) {
			Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
		} else {
			dialog = ProgressDialog.show(this, null, "请稍等...");
			RequestParams params = new RequestParams();
			params.addBodyParameter("user", username.getText().toString());
			// The key ecm carries the code the user received after pressing the btn_verify button.
			params.addBodyParameter("ecm", input_verify.getText().toString());
			params.addBodyParameter("password", password.getText().toString());
			params.addBodyParameter("repassword", com_password.getText().toString());
			XUtilsHelper.getInstence(this).send(HttpRequest.HttpMethod.POST,
					"http://api.example/" + url, params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException err, String msg) {
							dialog.dismiss();
							Toast.makeText(ActivityForgetPwd.this, msg, Toast.LENGTH_LONG).show();
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							dialog.dismiss();
							// The try block also catches a reply that Gson cannot parse or one
							// without info, and turns either into the generic server-error toast.
							try {
								Gson gson = new Gson();
								HttpStatus status = gson.fromJson(
										responseInfo.result, HttpStatus.class);
								if (status.getStatus() == 1) {
									Toast.makeText(ActivityForgetPwd.this,
										status.getInfo().toString(),
										Toast.LENGTH_LONG).show();
									finish();
								} else if (status.getInfo().equals("-1")) {
									Toast.makeText(ActivityForgetPwd.this, "请先登录", Toast.LENGTH_LONG).show();
									Intent intent = new Intent(ActivityForgetPwd.this, ActivityLogin.class);
									startActivity(intent);
								} else {
									Toast.makeText(ActivityForgetPwd.this,
											status.getInfo().toString(),
											Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								Toast.makeText(ActivityForgetPwd.this, "服务器返回错误", Toast.LENGTH_LONG).show();
							}
						}

					});
		}
	}

	@OnClick(R.id.btn_verify)
	public void btn_verify(View v) {
		dialog = ProgressDialog.show(this, null, "请稍等...");
		// The account name is URL-encoded and appended as the last path segment of a GET, so
		// spaces or slashes in it cannot split the path.
		XUtilsHelper.getInstence(this).send(
				HttpRequest.HttpMethod.GET,
				"http://api.example/index.php/Home/MobileApi/sentcode/mobile/"
						+ Uri.encode(username.getText().toString()), new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException err, String msg) {
						dialog.dismiss();
						Toast.makeText(ActivityForgetPwd.this,
								msg,
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						// A null result from HttpStatus.parse is reported as a send failure.
						// Status 0 shows the server's reason, and any other status counts as sent.
						HttpStatus status = HttpStatus.parse(responseInfo.result);
						if (status == null) {
							Toast.makeText(ActivityForgetPwd.this,
									"发送失败",
									Toast.LENGTH_LONG).show();
						} else if (status.getStatus() == 0) {
							Toast.makeText(ActivityForgetPwd.this,
									status.getInfo().toString(),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(ActivityForgetPwd.this,
									"发送成功",
									Toast.LENGTH_LONG).show();
						}
					}

				});
	}
}
