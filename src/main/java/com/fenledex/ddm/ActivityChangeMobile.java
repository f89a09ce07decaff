/*
 * Changes the account's mobile number from an old account name, the new number and an SMS code.
 * The verify button asks the server to send a code to the new number. Submit posts all three
 * fields. Both requests share the dialog field, shown before each send and dismissed in each
 * callback. The activity closes only when the submit response has status 1.
 */
package com.fenledex.ddm;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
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

public class ActivityChangeMobile extends ContentBaseActivity {
	@ViewInject(R.id.old_username)
	private EditText old_username;
	@ViewInject(R.id.username)
	private EditText username;
	@ViewInject(R.id.input_verify)
	private EditText input_verify;

	private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changemobile);
		ViewUtils.inject(this);
	}
	@OnClick(R.id.btn_submit)
	public void btn_submit(View v){
		 // No field is checked or trimmed here; whatever is typed, including empty text, is sent.
		 this.dialog=ProgressDialog.show(this, null, "请稍等...");
		 RequestParams params = new RequestParams();
		 // The old account name goes as "user", the new number as "mobile" and the code as "ecm".
		 params.addBodyParameter("user", old_username.getText().toString());
		 params.addBodyParameter("mobile", username.getText().toString());
		 params.addBodyParameter("ecm", input_verify.getText().toString());
		 XUtilsHelper.getInstence(this).send(HttpRequest.HttpMethod.POST, "http://api.example/index.php/Home/User/resetMobile", params,
				new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException err, String msg) {
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						Gson gs=new Gson();
						// Gson is used directly rather than HttpStatus.parse, so an empty or
						// malformed body is not caught here.
						HttpStatus s=gs.fromJson(responseInfo.result, HttpStatus.class);
						Toast.makeText(getApplicationContext(), s.getInfo().toString(), Toast.LENGTH_LONG).show();
						// Only status exactly 1 closes the screen; the server's info is shown in
						// every case.
						if(s.getStatus()==1)
						{finish();
						}
					}
				});
	}
	@OnClick(R.id.btn_verify)
	public void btn_verify(View v){
		
		// The check is on untrimmed text, so whitespace alone counts as a number.
		if(username.getText().toString().equals(""))
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
		else
		{this.dialog=ProgressDialog.show(this, null, "请稍等...");
		HttpUtils httputils=XUtilsHelper.getInstence(this)  ;
		RequestParams params = new RequestParams();
		params.addBodyParameter("user",username.getText().toString());
		// The new number is sent as a URL path segment, escaped with Uri.encode.
		httputils.send(HttpRequest.HttpMethod.GET, "http://api.example/index.php/Home/MobileApi/sentcode/mobile/"+Uri.encode(username.getText().toString()), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException err, String msg) {
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				HttpStatus status = HttpStatus.parse(responseInfo.result);
				if(status==null){
					Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_LONG).show();
				}
				else{
					// Status 0 shows the server's error info; any other status is reported as
					// sent.
					if(status.getStatus()==0) 
						Toast.makeText(getApplicationContext(), status.getInfo().toString(), Toast.LENGTH_LONG).show();//给出错误信息
					else
						Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_LONG).show();
				}
			}
		});		
		}
	}

	
}
