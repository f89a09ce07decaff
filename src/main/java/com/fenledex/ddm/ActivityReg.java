/*
 * Registration screen that collects a nickname, phone number, password and its repeat, SMS code
 * and invitation code, then talks to two server endpoints. The send-code button issues a GET with
 * the URI-encoded phone number to request a verification SMS. btn_submit posts all six fields as
 * the registration form. Both requests show the dialog field while pending and dismiss it in
 * either callback. They then read a status whose value 0 means rejection, with the server's
 * message in info.
 */
package com.fenledex.ddm;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.fenledex.ddm.model.HttpStatus;
import com.fenledex.ddm.utils.XUtilsHelper;

public class ActivityReg extends ContentBaseActivity {
	@ViewInject(R.id.nickname)
	private EditText nickname;//昵称
	@ViewInject(R.id.username)
	private EditText username;//用户名
	@ViewInject(R.id.password)
	private EditText password;//密码
	@ViewInject(R.id.com_password)
	private EditText com_password;//验证密码
	@ViewInject(R.id.input_verify)
	private EditText input_verify;//验证码
	@ViewInject(R.id.input_incode)
	private EditText input_incode;//邀请码
	
	/**
	 * Progress dialog of the request in flight; each handler replaces it, and that request's two
	 * callbacks dismiss it.
	 */
	private ProgressDialog dialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		ViewUtils.inject(this);
		initView();		
	}
	
	private void initView(){
		setTitle("注  册");
		
		// Tapping the linked phrase calls openGPSSetting on this activity.
		ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
            	openGPSSetting();
            }
            
        };
		
        SpannableString spanStr =new SpannableString("为了保持您完整的使用和体验本软件的所有功能，请务必保证您的 定位功能 处于开启状态");
        // Indexes 29 to 35 (end exclusive) cover the space-padded phrase 定位功能 in the text above,
        // so rewording the text means recounting them.
        spanStr.setSpan(clickableSpan, 29, 35, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView  tips = (TextView) findViewById(R.id.reg_tips);
        tips.setText(spanStr);
        tips.setLinkTextColor(Color.BLUE);
        // LinkMovementMethod is what lets the ClickableSpan react to taps; without it the phrase
        // would look like a link but do nothing.
        tips.setMovementMethod(LinkMovementMethod.getInstance());
        // setMovementMethod makes the TextView focusable and clickable; these calls turn that off
        // so only the span responds, not the whole view.
        tips.setFocusable(false);
        tips.setClickable(false);
        tips.setLongClickable(false);
	}
	
	@OnClick(R.id.btn_sendSms)
	public void btn_sendSms(View v){
		// An empty phone number stops here, before any dialog is shown or request made.
		if(username.getText().toString().equals("")){
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
			return ;
		}
		dialog = ProgressDialog.show(this, null, "请稍等...");
		HttpUtils httpUtils = XUtilsHelper.getInstence(this);
		RequestParams parms = new RequestParams();
		parms.addBodyParameter("user", username.getText().toString());
		// The number goes in the URL path and is URI-encoded, so characters such as spaces or
		// slashes cannot break the path.
		httpUtils.send(HttpMethod.GET, 
				"http://service.example/index.php/Home/MobileApi/sentcode/mobile/"+Uri.encode(username.getText().toString()), 
				new RequestCallBack<String>(){
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss(); 
						Toast.makeText(ActivityReg.this, msg, Toast.LENGTH_LONG).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> res) {
						dialog.dismiss(); 
						HttpStatus status = HttpStatus.parse(res.result);
						if(status == null){
							Toast.makeText(ActivityReg.this, "发送失败", Toast.LENGTH_LONG).show();
							return ;
						}
						
						// Status 0 is a server rejection whose info is shown as given; any other
						// value counts as sent.
						if(status.getStatus() == 0){
							Toast.makeText(ActivityReg.this, status.getInfo().toString(), Toast.LENGTH_LONG).show();
						}else {
							Toast.makeText(ActivityReg.this, "发送成功", Toast.LENGTH_LONG).show();
						}
					}
		});
	}
	
	public void btn_submit(View v){
		dialog = ProgressDialog.show(this, null, "请稍等...");
		HttpUtils httpUtils = XUtilsHelper.getInstence(this);
		RequestParams parms = new RequestParams();
		// Values go out as typed, including empty fields or a repassword that differs; the server
		// reports any rejection as status 0.
		parms.addBodyParameter("user", username.getText().toString());
		parms.addBodyParameter("password", password.getText().toString());
		parms.addBodyParameter("ecm", input_verify.getText().toString());
		parms.addBodyParameter("nickname", nickname.getText().toString());
		parms.addBodyParameter("repassword", com_password.getText().toString());
		parms.addBodyParameter("incode", input_incode.getText().toString());
		httpUtils.send(HttpMethod.POST, 
				"http://service.example/index.php/Home/User/registers", 
				parms, new RequestCallBack<String>(){
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss(); 
						Toast.makeText(ActivityReg.this, msg, Toast.LENGTH_LONG).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> res) {
						dialog.dismiss(); 
						Gson gson = new Gson();
						// Gson returns null for an empty body, which is reported as a failed
						// registration.
						HttpStatus status = gson.fromJson(res.result, HttpStatus.class);
						if(status == null){
							Toast.makeText(ActivityReg.this, "注册失败", Toast.LENGTH_LONG).show();
							return ;
						}
						
						if(status.getStatus() == 0){
							Toast.makeText(ActivityReg.this, status.getInfo().toString(), Toast.LENGTH_LONG).show();
						}else {
							Toast.makeText(ActivityReg.this, "注册成功", Toast.LENGTH_LONG).show();
							// Only a successful registration closes the screen; after a rejection
							// the filled form stays for correction.
							ActivityReg.this.finish();
						}
					}
		});
	}
}
