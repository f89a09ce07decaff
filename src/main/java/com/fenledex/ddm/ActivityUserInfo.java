/*
 * Shows one user's profile: it reads a "uid" extra from the launching intent, requests that user's
 * data over HTTP GET, and fills the nickname, sex and recode text views, the avatar image and the
 * screen title from the JSON reply. The private-chat button is hidden at creation, and its click
 * handler only shows a placeholder toast.
 */
package com.fenledex.ddm;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.fenledex.ddm.utils.XUtilsHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户详细信息
 *
 */
public class ActivityUserInfo extends ContentBaseActivity {

	@ViewInject(R.id.nickname)
	private TextView nickname;
	@ViewInject(R.id.sex)
	private TextView sex;
	@ViewInject(R.id.recode)
	private TextView recode;

	@ViewInject(R.id.hall_ic_hd)
	private ImageView hall_ic_hd;

	@ViewInject(R.id.btn_private)
	private Button btn_private;

	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		// Injection must run after setContentView so the @ViewInject fields find their views, and
		// before initData, whose callback writes to them.
		ViewUtils.inject(this);
		btn_private.setVisibility(View.GONE);

		initData();
	}

	private void initData() {
		uid = getIntent().getStringExtra("uid");
		// Without a uid no request is built; the activity shows an error toast and closes, and
		// return keeps the request code from running after finish().
		if (uid == null) {
			Toast.makeText(getApplicationContext(), "参数有误", Toast.LENGTH_LONG)
					.show();
			finish();
			return;
		}

		// The uid is appended as the last path segment, and the reply body is parsed as one JSON
		// object.
		XUtilsHelper
				.getInstence(this)
				.send(HttpRequest.HttpMethod.GET,
						"http://app.example/index.php/Home/User/getuserinfo/uid/"
								+ uid, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								try {
									JSONObject json = new JSONObject(responseInfo.result);
									String head = json.getString("head");
									// The avatar loads only when head is non-blank and not the
									// literal text "null", so head "null" leaves the layout's own
									// image in place.
									if (head != null
											&& !head.trim().equals("")
											&& !head.trim().equals("null")) {

										// 加载头像
										BitmapUtils bitmapUtils = new BitmapUtils(
												getApplicationContext());
										bitmapUtils.display(hall_ic_hd, head);
									}

									nickname.setText(json.getString("nickname"));
									setTitle(nickname.getText());
									sex.setText("不明");
									recode.setText(json.getString("recode"));
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(getApplicationContext(), "数据有误", Toast.LENGTH_LONG).show();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
							}
						});
	}

	@OnClick(R.id.btn_private)
	public void btn_private_chat(View v) {
		Toast.makeText(getApplicationContext(), "待开发...", Toast.LENGTH_LONG)
				.show();
	}
}
