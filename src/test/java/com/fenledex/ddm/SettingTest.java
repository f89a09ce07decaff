/*
 * Drives the settings screen and the screens it opens: picking and cropping an avatar, sending
 * feedback, the about page, changing the mobile number with an SMS code, and logging out. Result
 * intents are fed back by hand through the shadow activity, since no real picker or cropper
 * answers.
 */
package com.fenledex.ddm;

import static com.fenledex.ddm.AccountTest.M;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;

import com.fenledex.ddm.utils.XUtilsHelper;

import java.io.File;
import java.io.FileOutputStream;

import me.isming.crop.CropActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class SettingTest extends AppTest {

	@Test
	public void avatarPickAndCropShowsNewHead() throws Exception {
		ActivitySetting s = Robolectric.setupActivity(ActivitySetting.class);
		click(s, R.id.hall_ic_hd);
		ShadowActivity sa = shadowOf(s);
		Intent pick = sa.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A 400 by 300 PNG in the cache directory stands for the picked image.
		File f = new File(s.getCacheDir(), "a.png");
		try (FileOutputStream o = new FileOutputStream(f)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		CropActivity c = next(CropActivity.class);
		// Hands the crop screen's own result back to the settings screen as the reply to its
		// request.
		sa.receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		ImageView head = s.findViewById(R.id.hall_ic_hd);
		// The head is recognised by a width of 200, unlike the 400-pixel source, so the cropped
		// image, not the picked one, must be the one shown.
		await(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 200);
	}

	@Test
	public void feedbackAndAboutPage() {
		ActivitySetting s = Robolectric.setupActivity(ActivitySetting.class);
		click(s, R.id.yj_layout);
		ActivityFacebook f = next(ActivityFacebook.class);
		type(f, R.id.content, "好用");
		type(f, R.id.email, "a@b.cn");
		click(f, R.id.btn_subimt);
		awaitToast("感谢您的反馈");
		assertTrue(f.isFinishing());
		click(s, R.id.js_layout);
		WebView w = next(ActivityWebView.class).findViewById(R.id.webview);
		assertEquals("http://service.example/app.html", shadowOf(w).getLastLoadedUrl());
	}

	@Test
	public void changeMobileThenLogout() {
		String n = "13900000002";
		login(M, "Amy");
		ActivitySetting s = Robolectric.setupActivity(ActivitySetting.class);
		click(s, R.id.retmobile_layout);
		ActivityChangeMobile c = next(ActivityChangeMobile.class);
		type(c, R.id.old_username, M);
		type(c, R.id.username, n);
		click(c, R.id.btn_verify);
		awaitToast("发送成功");
		// Reads the code the server recorded for the new number when the verify button was
		// pressed.
		type(c, R.id.input_verify, server.lastCode(n));
		click(c, R.id.btn_submit);
		awaitToast("手机号已修改");
		assertTrue(c.isFinishing());
		click(s, R.id.btn_logout);
		// Logout must drop every stored cookie, so no session cookie survives.
		assertEquals(0, XUtilsHelper.cookieStore.getCookies().size());
		next(ActivityLogin.class);
		assertTrue(s.isFinishing());
	}

	@Test
	public void feedbackAndChangeMobileShowReasons() {
		ActivityFacebook f = Robolectric.setupActivity(ActivityFacebook.class);
		// The three submits check the feedback rules in order: empty content, missing email, then
		// an email not in name@domain form.
		click(f, R.id.btn_subimt);
		awaitToast("请填写您的意见");
		type(f, R.id.content, "好用");
		click(f, R.id.btn_subimt);
		awaitToast("请输入邮箱");
		type(f, R.id.email, "ab");
		click(f, R.id.btn_subimt);
		awaitToast("邮箱格式不正确");
		assertFalse(f.isFinishing());
		login(M, "Amy");
		ActivityChangeMobile c = Robolectric.setupActivity(ActivityChangeMobile.class);
		click(c, R.id.btn_verify);
		awaitToast("请输入手机号");
		type(c, R.id.old_username, "13800000009");
		type(c, R.id.username, "13900000002");
		type(c, R.id.input_verify, "1");
		// The code "1" is also wrong, but the toast names the old number, so that check comes
		// first.
		click(c, R.id.btn_submit);
		awaitToast("原手机号不正确");
		assertFalse(c.isFinishing());
	}
}
