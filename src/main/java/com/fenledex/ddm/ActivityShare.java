/*
 * Opens the system share chooser with an invitation text, adding the user's invite code when one
 * is known, and then closes itself at once.
 */
package com.fenledex.ddm;

import android.content.Intent;
import android.os.Bundle;

//分享应用：系统分享选择器，邀请文字带上自己的邀请码
public class ActivityShare extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		String text = "一起来互帮互助吧！遇到困难一键求助，身边的人来帮忙。";
		// When there is no invite code, the plain invitation is shared.
		if (userInfo.getRecode() != null)
			text += "注册时填写我的邀请码：" + userInfo.getRecode();
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, "分享到"));
		// Finishing here means this screen shows nothing of its own, and back from the share
		// target does not return to it.
		finish();
	}
}
