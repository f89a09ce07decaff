/*
 * Collects a feedback text and a contact email, rejects the form when either is blank after
 * trimming, and posts both to the feedback endpoint through the shared XUtilsHelper client. A
 * ProgressDialog held in a field is shown before the request and dismissed first in whichever
 * callback runs. The screen closes only when the reply carries status 1.
 */
package com.fenledex.ddm;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

public class ActivityFacebook extends ContentBaseActivity {

	@ViewInject(R.id.content)
	private EditText content;

	@ViewInject(R.id.email)
	private EditText email;

	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facebook);
		// Injection must follow setContentView, because the annotated fields are looked up in the
		// layout just inflated.
		ViewUtils.inject(this);
	}

	@OnClick(R.id.btn_subimt)
	public void btn_subimt_click(View v) {
		if (content.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请填写您的意见", Toast.LENGTH_LONG).show();
		} else if (email.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请输入邮箱", Toast.LENGTH_LONG).show();
		} else {
			dialog = ProgressDialog.show(this, null, "请稍等...");
			RequestParams params = new RequestParams();
			// The trim is used only for the blank checks; the raw, untrimmed text is what gets
			// sent.
			params.addBodyParameter("content", content.getText().toString());
			params.addBodyParameter("email", email.getText().toString());
			XUtilsHelper.getInstence(this).send(HttpRequest.HttpMethod.POST,
					"http://api.example/index.php/Home/Facebook/add", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException err, String msg) {
							dialog.dismiss();
							Toast.makeText(getApplicationContext(), msg,
									Toast.LENGTH_LONG).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							dialog.dismiss();
							Gson gson = new Gson();
							HttpStatus status = gson.fromJson(
									responseInfo.result, HttpStatus.class);
							Toast.makeText(ActivityFacebook.this,
									status.getInfo().toString(),
									Toast.LENGTH_LONG).show();
							// Any other status leaves the form filled, so the user can correct it
							// after reading the server's message.
							if (status.getStatus() == 1) {
								finish();
							}
						}

					});
		}
	}
}
