/*
 * Robolectric tests of ActivityHelpMe, a two-page ask screen: page 0 takes a reward and up to
 * three photos, page 1 takes range, time and reward from wheel dialogs. Helpers switch pages
 * through the indicator, pick wheel rows in the latest dialog, return a picture as an activity
 * result and submit; the question is then read back from the backend by the mid that the next
 * screen was started with. Tests cover both kinds of ask, a recreated screen, leaving while
 * submits run, and refused submits.
 */
package com.fenledex.ddm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AskTest extends AppTest {
	/**
	 * The screen under test; each test sets it before any helper runs.
	 */
	ActivityHelpMe help;

	/**
	 * Clicking indicator child i switches the pager; after idling, the page's fragment is found by
	 * the tag a FragmentPagerAdapter gives it, built from the pager id and position.
	 */
	View page(int i) {
		((ViewGroup) help.findViewById(R.id.indicator)).getChildAt(i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return help.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
	}

	/**
	 * Opens the row's wheel dialog and clicks item i; the child is i + 1 because WheelView pads
	 * its column with a blank row at the top.
	 */
	static void wheel(View page, int row, int i) {
		page.findViewById(row).performClick();
		ViewGroup wv = ShadowDialog.getLatestDialog().findViewById(R.id.wheel_view_wv);
		((ViewGroup) wv.getChildAt(0)).getChildAt(i + 1).performClick();
	}

	/**
	 * Clicks add, picks the sheet's second option, writes a 20x20 PNG to a temp file and returns
	 * its Uri as the result of the activity the screen started for result.
	 */
	void photo(View page) throws Exception {
		page.findViewById(R.id.up_img).performClick();
		ViewGroup sheet = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		((ViewGroup) sheet.getChildAt(0)).getChildAt(1).performClick();
		File f = File.createTempFile("pic", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(help).receiveResult(shadowOf(help).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(f)));
	}

	/**
	 * Clearing old toasts and started screens lets awaitToast and next see only this submit's
	 * effects.
	 */
	void submit(View page, String content, String toast) {
		ShadowToast.reset();
		shadowOf(help).clearNextStartedActivities();
		((TextView) page.findViewById(R.id.content)).setText(content);
		page.findViewById(R.id.btn_submit).performClick();
		awaitToast(toast);
	}

	/**
	 * The mid extra of the opened screen names the question, fetched from Msg/getMsg without a
	 * session.
	 */
	static JsonObject question(Activity opened) {
		return JsonParser.parseString(call(null, "Msg/getMsg/mid/" + opened.getIntent().getIntExtra("mid", 0))).getAsJsonObject();
	}

	@Test
	public void askOnlineWithRewardAndThreePhotosOpensTheQuestion() throws Exception {
		login("13800000001", "asker");
		help = Robolectric.setupActivity(ActivityHelpMe.class);
		View p = page(0);
		// Money item 2 shows 1元 and is stored by the backend as 1.00.
		wheel(p, R.id.money_layout, 2);
		assertEquals("1元", text(p, R.id.amount));
		for (int i = 0; i < 3; i++)
			photo(p);
		// A fourth add must not open the sheet again: the toast shows and the latest dialog is
		// still the earlier one.
		Object sheet = ShadowDialog.getLatestDialog();
		p.findViewById(R.id.up_img).performClick();
		assertEquals("只能添加3张图片", ShadowToast.getTextOfLatestToast());
		assertSame(sheet, ShadowDialog.getLatestDialog());
		// Three photos leave four children here; one photo leaves two in the recreation test.
		assertEquals(4, ((ViewGroup) p.findViewById(R.id.img_layout)).getChildCount());
		submit(p, "自行车怎么修", "提交成功");
		JsonObject q = question(next(ActivityQADetails.class));
		assertEquals("自行车怎么修", q.get("content").getAsString());
		assertEquals("1.00", q.get("money").getAsString());
		// pic holds the uploaded pictures comma-separated, three of them.
		assertEquals(3, q.get("pic").getAsString().split(",").length);
		assertTrue(help.isFinishing());
	}

	@Test
	public void askInPersonSendsTheWheelChoicesAndOpensBullet() {
		login("13800000001", "asker");
		help = Robolectric.setupActivity(ActivityHelpMe.class);
		View p = page(1);
		// Range item 2, time item 4 and money item 1 reach the backend as distance 10, wtime 60
		// for one hour, and money 0.10.
		wheel(p, R.id.range_layout, 2);
		wheel(p, R.id.time_layout, 4);
		wheel(p, R.id.money_layout, 1);
		assertEquals("10公里", text(p, R.id.range));
		assertEquals("1小时", text(p, R.id.time));
		submit(p, "帮我搬箱子", "提交成功");
		JsonObject q = question(next(ActivityBullet.class));
		// An in-person ask is stored with mtype 2 and opens ActivityBullet instead of the details
		// screen.
		assertEquals(2, q.get("mtype").getAsInt());
		assertEquals("10", q.get("distance").getAsString());
		assertEquals("60", q.get("wtime").getAsString());
		assertEquals("0.10", q.get("money").getAsString());
	}

	@Test
	public void bothPagesStillWorkAfterTheScreenIsRecreated() throws Exception {
		login("13800000001", "asker");
		ActivityController<ActivityHelpMe> c = Robolectric.buildActivity(ActivityHelpMe.class).setup();
		// Recreation replaces the activity, so help takes the new instance and pages are looked up
		// in its fragment manager.
		c.recreate();
		help = c.get();
		photo(page(0));
		assertEquals(2, ((ViewGroup) page(0).findViewById(R.id.img_layout)).getChildCount());
		// Range item 1 is sent as distance 5.
		wheel(page(1), R.id.range_layout, 1);
		submit(page(1), "帮我搬箱子", "提交成功");
		assertEquals("5", question(next(ActivityBullet.class)).get("distance").getAsString());
	}

	@Test
	public void leavingWhileTheSubmitRunsDropsItsAnswer() {
		login("13800000001", "asker");
		ActivityController<ActivityHelpMe> c = Robolectric.buildActivity(ActivityHelpMe.class).setup();
		help = c.get();
		// Both pages start a submit, and the screen is destroyed before either answer arrives.
		for (int i = 0; i < 2; i++) {
			View p = page(i);
			((TextView) p.findViewById(R.id.content)).setText("求助" + i);
			p.findViewById(R.id.btn_submit).performClick();
		}
		c.pause().stop().destroy();
		// Waits for the progress dialog to close and both adds to be logged; the extra idle lets
		// late callbacks run, and the count must still be 2.
		await(() -> !ShadowDialog.getLatestDialog().isShowing() && requests("POST msg/add") == 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, requests("POST msg/add"));
	}

	@Test
	public void refusedSubmitsOpenLoginOrShowTheReason() {
		help = Robolectric.setupActivity(ActivityHelpMe.class);
		// Without a session each page's submit is refused and starts ActivityLogin.
		for (int i = 0; i < 2; i++) {
			submit(page(i), "求助", "请先登录");
			next(ActivityLogin.class);
		}
		login("13800000001", "asker");
		for (int i = 0; i < 2; i++) {
			// Logged in but with empty content, the submit is refused and no screen is started.
			submit(page(i), "", "请输入问题内容");
			assertNull(shadowOf(help).getNextStartedActivity());
		}
		assertFalse(help.isFinishing());
	}
}
