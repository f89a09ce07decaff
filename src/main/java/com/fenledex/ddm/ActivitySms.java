/*
 * Screen for editing the emergency SMS text kept in userInfo. It fills the field from userInfo,
 * then on the button posts the text as SMS to saveSMS behind a progress dialog. The server's info
 * message is shown; status 1 also copies the text into userInfo and closes the screen, and any
 * other value leaves it open for another try.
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.fenledex.ddm.model.HttpStatus;
import com.fenledex.ddm.utils.XUtilsHelper;

public class ActivitySms extends ContentBaseActivity {
	
	@ViewInject(R.id.SMS)
	private EditText SMS;
	ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms);
		ViewUtils.inject(this);
		initView();	
	}
	
	private void initView(){
		setTitle("紧急短信");
		// With userInfo null, the field keeps the layout's default text.
		if(userInfo != null){
			SMS.setText(userInfo.getSms());
		}
	}
	
	@OnClick(R.id.btn_click)
	public void btn_click(View v){

		dialog=ProgressDialog.show(this, null, "请稍等...");
		RequestParams params =new RequestParams();
		params.addBodyParameter("SMS", SMS.getText().toString());
				
		XUtilsHelper.getInstence(this).send(HttpMethod.POST, 
				"http://service.example/index.php/Home/User/saveSMS", 
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Any failure while reading the reply, such as a null or malformed status,
						// ends in the generic error toast.
						try{
			    			Gson gson = new Gson();
			    			HttpStatus status = gson.fromJson(responseInfo.result, HttpStatus.class);
			    			Toast.makeText(getApplicationContext(), status.getInfo().toString(), Toast.LENGTH_LONG).show();
			    			if (status.getStatus() == 1) {
			    				// The local copy changes only after the server accepts, so
			    				// userInfo follows what was saved.
			    				userInfo.setSms(SMS.getText().toString());
			    				finish();
			    			}
			    		}catch(Exception e){
			    			Toast.makeText(getApplicationContext(), "执行出错...", Toast.LENGTH_LONG).show();
			    		}
						// Dismissing after the try block closes the dialog on success and error
						// paths alike.
						dialog.dismiss();
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
						dialog.dismiss();
					}
		});
	}
}
