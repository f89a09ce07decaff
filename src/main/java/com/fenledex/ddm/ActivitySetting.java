/*
 * Settings screen that shows the user's avatar and opens several other screens. The avatar is
 * loaded through BitmapUtils from userInfo's head address when one is set. Tapping it starts a
 * two-step result flow: the image picker answers request code 200, its URI goes to Crop at width
 * 200, and the crop result's imgurl extra becomes the new head in userInfo and on screen. Logout
 * clears XUtilsHelper's cookie store, opens ActivityLogin and calls exit.
 */
package com.fenledex.ddm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.fenledex.ddm.utils.XUtilsHelper;

import me.isming.crop.Crop;

public class ActivitySetting extends ContentBaseActivity {
	
	BitmapUtils bitmapUtils;
	@ViewInject(R.id.hall_ic_hd)
	private ImageView hall_ic_hd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(this);
		setTitle("设置");
		
		// The literal text null counts as no avatar, like null or blank, so the layout's default
		// image stays.
		if (userInfo.getHead() != null
				&& !userInfo.getHead().trim().equals("")
				&& !userInfo.getHead().trim().equals("null")) {
			bitmapUtils.display(hall_ic_hd, userInfo.getHead());
		}
	}
	
	@OnClick(R.id.yj_layout)
	public void btn_yj_layout(View v){
		Intent intent = new Intent(this, ActivityFacebook.class);
		startActivity(intent);
	}
	
	@OnClick(R.id.retpwd_layout)
	public void btn_retpwd_layout(View v){
		Intent intent = new Intent(this, ActivityForgetPwd.class);
		intent.putExtra("title", "修改密码");
		// ActivityForgetPwd serves password changes too; the title and a relative endpoint path
		// are passed as extras.
		intent.putExtra("url", "index.php/Home/User/modifyPassword");
		startActivity(intent);
	}
	
	@OnClick(R.id.retmobile_layout)
	public void btn_retmobile_layout(View v){
		Intent intent = new Intent(this, ActivityChangeMobile.class);
		startActivity(intent);
	}
	
	@OnClick(R.id.js_layout)
	public void js_layout(View v){
		Intent intent = new Intent(this, ActivityWebView.class);
		intent.putExtra("url", "http://service.example/app.html");
		startActivity(intent);
	}

	@OnClick(R.id.btn_logout)
	public void btn_logout(View v){	
		XUtilsHelper.cookieStore.clear();
		Intent intent = new Intent(this, ActivityLogin.class);
		startActivity(intent);
		exit();
	}
	
	@OnClick(R.id.hall_ic_hd)
	public void hall_ic_hd(View v){
		Intent  i=new Intent(Intent.ACTION_PICK,null);
		i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
		startActivityForResult(i,200);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that come back without data are ignored, whichever request they answer.
		if(data != null){
			if (requestCode == 200) {
				  Uri uri = data.getData();
				  if (resultCode == RESULT_OK) {
					  new Crop(uri)
						.withWidth(200)
						.start(this);
					}
			}else if(requestCode == Crop.REQUEST_CROP){
				// The crop step hands back an imgurl extra; it is stored in userInfo and shown in
				// the image view.
				String imgurl = data.getStringExtra("imgurl");
				userInfo.setHead(imgurl);
				bitmapUtils.display(hall_ic_hd, imgurl);
			}
		}
	}
}
