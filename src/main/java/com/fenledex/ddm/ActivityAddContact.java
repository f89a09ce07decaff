/*
 * Lets the user add a contact by entering a name, a mobile number and an SMS verification code.
 * One button asks the server to send a code to the typed number, and the other posts all three
 * fields. Both requests show the shared progressDialog before sending and close it in each of
 * their callbacks. When the submit response has a positive status, the activity returns RESULT_OK
 * with a "ref" extra to its caller and closes.
 */
package com.fenledex.ddm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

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

public class ActivityAddContact extends ContentBaseActivity {
	@ViewInject(R.id.name)
	private EditText name;

	@ViewInject(R.id.mobile)
	private EditText mobile;
	
	/**
	 * Both click handlers assign a new dialog here before sending, and their callbacks dismiss
	 * whatever dialog this field holds when they run.
	 */
	protected ProgressDialog progressDialog;
	@ViewInject(R.id.input_verify)
	private EditText input_verify;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emer_contact);
		// Fills the @ViewInject fields and binds the @OnClick methods from the layout just set, so
		// it must come after setContentView.
		ViewUtils.inject(this);
		
	}

	
/**
 * 添加联系人提交
 */
	@OnClick(R.id.btn_submit)
	public void btn_submit(View v) {
		String name = this.name.getText().toString().trim();
		String mobile = this.mobile.getText().toString().trim();
		String verify =this.input_verify.getText().toString().trim();
		// Fields are checked in the order name, mobile, code, so only the first empty one is
		// reported and no request is sent; because of trim, whitespace-only input counts as empty.
		if (name.equals(""))
				Toast.makeText(getApplicationContext(),"请输入联系人姓名",Toast.LENGTH_LONG).show();
		else if (mobile.equals(""))
				Toast.makeText(getApplicationContext(),"请输入手机号",Toast.LENGTH_LONG).show();
		else if (verify.equals(""))
			Toast.makeText(getApplicationContext(),"请输入验证码",Toast.LENGTH_LONG).show();
		else {
				// The dialog is cancelable, so the user can close it with back, but nothing here
				// stops the request already sent.
				progressDialog = ProgressDialog.show(this, null, "请稍后...", false,
						true);
				RequestParams params = new RequestParams();
				params.addBodyParameter("truename", name);
				params.addBodyParameter("mobile", mobile);
				params.addBodyParameter("verify",verify);
				XUtilsHelper
						.getInstence(getApplicationContext())
						.send(HttpRequest.HttpMethod.POST,
								"http://api.example/index.php/Home/User/setHelpmember",
								params, new RequestCallBack<String>() {

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										progressDialog.dismiss();
										// A null from parse is shown as a failed add and leaves
										// the screen open.
										HttpStatus result = HttpStatus.parse(responseInfo.result);
										if (result == null) {
											Toast.makeText(getApplicationContext(), "添加失败",
													Toast.LENGTH_LONG).show();
											return;
										}
										Toast.makeText(
												getApplicationContext(),result.getInfo().toString(),
												Toast.LENGTH_LONG).show();
										// Any status above zero counts as success, for example 1;
										// zero or below shows the server's info and keeps the form
										// open for another try.
										if(result.getStatus()>0){
											Intent intent=new Intent();
											intent.putExtra("ref", true);
											setResult(RESULT_OK, intent);
											finish();
										}
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										// A network failure only closes the dialog and shows no
										// message.
										progressDialog.dismiss();
									}

								});

			}
	}

	
/**
 * 验证码
 * @param v
 */
	@OnClick (R.id.btn_verify)
	public void btn_verify(View v){
		String mobile=this.mobile.getText().toString().trim();
		// Only the mobile number is needed to request a code; name and code fields are not checked
		// here.
		if(mobile.equals(""))
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
		else
		{this.progressDialog=ProgressDialog.show(this, null,"请稍等...");
		HttpUtils httpUtils=XUtilsHelper.getInstence(this);
		// The number is sent as a URL path segment, so Uri.encode escapes characters such as '+'
		// and space, for example "+86 138" becomes "%2B86%20138".
		String url="http://api.example/index.php/Home/MobileApi/sentcode/mobile/"+Uri.encode(mobile);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException err, String msg) {
				progressDialog.dismiss();
				Toast.makeText(ActivityAddContact.this, msg, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				progressDialog.dismiss();
				HttpStatus status = HttpStatus.parse(responseInfo.result);
				if(status==null){
					Toast.makeText(ActivityAddContact.this, "发送失败", Toast.LENGTH_LONG).show();
				}
				else{
					// Status 0 is the server's rejection and shows its info text; any other status
					// is reported as sent, unlike submit, which needs a status above zero.
					if(status.getStatus()==0) 
						Toast.makeText(ActivityAddContact.this, status.getInfo().toString(), Toast.LENGTH_LONG).show();//给出错误信息
					else
						Toast.makeText(ActivityAddContact.this, "发送成功", Toast.LENGTH_LONG).show();
				}
			}
		});		
		}
		
	}
}
