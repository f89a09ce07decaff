/*
 * Robolectric tests of login, registration and password reset against the backend that AppTest
 * starts before each test. Each test types into fields, clicks, waits for the toast the screen
 * shows, then checks whether the screen finished, the saved user, the cookie store, or the backend
 * itself by logging in directly. Users are made with register (password "secret") before a screen
 * opens.
 */
package com.fenledex.ddm;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.fenledex.ddm.model.UserInfo;
import com.fenledex.ddm.utils.XUtilsHelper;
import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountTest extends AppTest {
	/**
	 * The mobile used as the account in every test; a new backend per test means registering it
	 * again does not clash.
	 */
	static final String M = "13800000001";

	@Test
	public void loginSavesUserKeepsCookieOpensMain() throws Exception {
		register(M, "Amy");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Before login the first drawer row shows the login prompt; after login the same row shows
		// the nickname, as checked on the restarted main screen below.
		assertEquals("点击登录", text(((ListView) main.findViewById(R.id.drawer_list)).getChildAt(0), R.id.drawer_item_title));
		ActivityLogin a = drawer(main, 0, ActivityLogin.class);
		type(a, R.id.username, M);
		type(a, R.id.password, "secret");
		click(a, R.id.login);
		// awaitToast runs the main looper until this text shows, because the request answers on
		// another thread.
		awaitToast("登录成功");
		assertTrue(a.isFinishing());
		assertEquals("Amy", DbUtils.create(a).findAll(UserInfo.class).get(0).getNickname());
		// A successful login leaves exactly one cookie in the app's store, the session later
		// requests use.
		assertEquals(1, XUtilsHelper.cookieStore.getCookies().size());
		// Login must start MainActivity again, whose drawer row 0 now opens the wallet instead of
		// login.
		MainActivity again = next(MainActivity.class);
		assertEquals("Amy", text(((ListView) again.findViewById(R.id.drawer_list)).getChildAt(0), R.id.drawer_item_title));
		drawer(again, 0, ActivityWallet.class);
	}

	@Test
	public void loginChecksFieldsAndShowsServerReason() {
		register(M, "Amy");
		ActivityLogin a = Robolectric.setupActivity(ActivityLogin.class);
		// Empty fields are caught in order, username before password; only the third click reaches
		// the backend, whose refusal text is shown.
		click(a, R.id.login);
		awaitToast("请输入用户名");
		type(a, R.id.username, M);
		click(a, R.id.login);
		awaitToast("请输入密码");
		type(a, R.id.password, "wrong");
		click(a, R.id.login);
		awaitToast("密码错误");
		assertFalse(a.isFinishing());
		// A refused login stores no cookie.
		assertEquals(0, XUtilsHelper.cookieStore.getCookies().size());
	}

	/**
	 * The register button is found by its text; the first matching view is clicked.
	 */
	static void submitReg(Activity a) {
		ArrayList<View> v = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(v, "注册", View.FIND_VIEWS_WITH_TEXT);
		v.get(0).performClick();
	}

	@Test
	public void registerWithSmsCodeReturnsToLogin() {
		click(Robolectric.setupActivity(ActivityLogin.class), R.id.reg);
		ActivityReg r = next(ActivityReg.class);
		type(r, R.id.username, M);
		click(r, R.id.btn_sendSms);
		awaitToast("发送成功");
		type(r, R.id.nickname, "Amy");
		type(r, R.id.password, "pw1");
		type(r, R.id.com_password, "pw1");
		// lastCode reads the SMS code the backend issued for this mobile after btn_sendSms.
		type(r, R.id.input_verify, server.lastCode(M));
		submitReg(r);
		awaitToast("注册成功");
		assertTrue(r.isFinishing());
		// Logging in straight against the backend with the new password proves the account exists;
		// the answer includes the nickname.
		assertTrue(call(null, "User/login", "user", M, "password", "pw1").contains("Amy"));
	}

	@Test
	public void registerShowsServerReason() {
		ActivityReg r = Robolectric.setupActivity(ActivityReg.class);
		// Without a mobile, sending the SMS is refused.
		click(r, R.id.btn_sendSms);
		awaitToast("请输入手机号");
		type(r, R.id.username, M);
		type(r, R.id.nickname, "Amy");
		type(r, R.id.password, "pw1");
		type(r, R.id.com_password, "pw2");
		type(r, R.id.input_verify, "1");
		submitReg(r);
		awaitToast("两次输入的密码不一致");
		assertFalse(r.isFinishing());
	}

	/**
	 * Shared by the forgot and change password tests: the opener must start ActivityForgetPwd,
	 * which gets a fresh code and the new password "new" twice; callers await their own toast,
	 * since it differs.
	 */
	ActivityForgetPwd reset(View opener) {
		opener.performClick();
		ActivityForgetPwd f = next(ActivityForgetPwd.class);
		type(f, R.id.username, M);
		click(f, R.id.btn_verify);
		awaitToast("发送成功");
		type(f, R.id.input_verify, server.lastCode(M));
		type(f, R.id.password, "new");
		type(f, R.id.com_password, "new");
		click(f, R.id.btn_sumbit);
		return f;
	}

	@Test
	public void forgotPasswordResetsWithCode() {
		register(M, "Amy");
		ActivityForgetPwd f = reset(Robolectric.setupActivity(ActivityLogin.class).findViewById(R.id.forget));
		awaitToast("密码已重置，请登录");
		assertTrue(f.isFinishing());
		assertTrue(call(null, "User/login", "user", M, "password", "new").contains("Amy"));
	}

	@Test
	public void changePasswordNeedsLogin() {
		register(M, "Amy");
		View v = Robolectric.setupActivity(ActivitySetting.class).findViewById(R.id.retpwd_layout);
		reset(v);
		// With no session the submit is refused and the login screen is started, which next
		// checks.
		awaitToast("请先登录");
		next(ActivityLogin.class);
		// login registers again (refused as known) and logs in through the screen.
		login(M, "Amy");
		// The same settings row after login now titles the screen 修改密码 and the change succeeds.
		ActivityForgetPwd f = reset(v);
		awaitToast("密码已修改");
		assertEquals("修改密码", f.getTitle());
		assertTrue(f.isFinishing());
	}

	@Test
	public void forgotPasswordChecksFields() {
		ActivityForgetPwd f = Robolectric.setupActivity(ActivityForgetPwd.class);
		click(f, R.id.btn_sumbit);
		awaitToast("请输入用户名");
		type(f, R.id.username, M);
		click(f, R.id.btn_sumbit);
		awaitToast("请输入验证码");
		type(f, R.id.input_verify, "1");
		type(f, R.id.password, "a");
		click(f, R.id.btn_sumbit);
		awaitToast("两次输入的密码不一致");
		type(f, R.id.com_password, "a");
		// The user exists only from here, so this click reaches the backend, which refuses the
		// code "1".
		register(M, "Amy");
		click(f, R.id.btn_sumbit);
		awaitToast("验证码错误");
		assertFalse(f.isFinishing());
	}
}
