/*
 * Exercises the question-details screen. A question is set up through server calls under one
 * account, replies come from two accounts, and the screen is then driven through deleting,
 * replying, paying the reward and grabbing an in-person task. Data loads asynchronously, so each
 * check first awaits view state, and results are read from toasts, started activities and the
 * server's request log.
 */
package com.fenledex.ddm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.map.MyLocationData;

import org.apache.http.client.HttpClient;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class QADetailsTest extends AppTest {

	@Test
	public void detailsShowQuestionAndRepliesDeleteOnlyOwnAndReply() {
		HttpClient a = as("13800000001");
		int mid = ask(a, "content", "lost cat", "photo0", 0);
		login("13800000002", "bob");
		call(a, "Rmsg/add", "mid", mid, "rcontent", "see park");
		call(app(), "Rmsg/add", "mid", mid, "rcontent", "me too");
		ActivityQADetails d = open(ActivityQADetails.class, mid);
		View v = d.getWindow().getDecorView();
		ListView rows = (ListView) d.findViewById(R.id.chat_listView);
		// Waits for both replies and the first picture so the text checks below read a fully
		// loaded screen.
		await(() -> rows.getCount() == 2 && ((ImageView) d.findViewById(R.id.pic_1)).getDrawable() != null);
		assertEquals("n13800000001 lost cat 【线上帮】 see park", text(v, R.id.nickname) + " " + text(v, R.id.msg_title)
				+ " " + text(v, R.id.msg_type) + " " + text(rows.getChildAt(0), R.id.content));
		// Row 0 is the asker's reply while the second account is logged in, so deleting it is
		// refused; row 1 is that account's own reply and goes through.
		delete(rows, 0);
		awaitToast("只能删除自己的回复");
		delete(rows, 1);
		awaitToast("删除成功");
		assertEquals(1, rows.getCount());
		// An empty send fails and keeps the screen open; only a successful reply finishes the
		// activity.
		click(d, R.id.ibtn_chat_right);
		awaitToast("评论失败");
		assertFalse(d.isFinishing());
		type(d, R.id.id_chat_msg, "found it");
		click(d, R.id.ibtn_chat_right);
		awaitToast("评论成功");
		assertTrue(d.isFinishing());
		// Reads the server's request log rather than the screen, so every reply post made under
		// uid 2 counts, including ones the screen reported as failed.
		assertEquals(3, server.log().stream().filter("POST rmsg/add by uid 2"::equals).count());
		// Mid 0 names no question, so even a typed reply fails.
		ActivityQADetails none = open(ActivityQADetails.class, 0);
		type(none, R.id.id_chat_msg, "found it");
		click(none, R.id.ibtn_chat_right);
		awaitToast("评论失败");
	}

	@Test
	public void payButtonShowsOnlyWhileUnpaid() {
		login("13800000001", "amy");
		int mid = ask(app(), "content", "lost cat", "money", 5);
		call(as("13800000002"), "Rmsg/add", "mid", mid, "rcontent", "see park");
		ActivityQADetails d = open(ActivityQADetails.class, mid);
		View pay = d.findViewById(R.id.id_payment);
		ListView rows = d.findViewById(R.id.chat_listView);
		await(() -> pay.getVisibility() == View.VISIBLE);
		// A one-element array lets the anonymous observer set a flag that the await lambda can
		// read.
		boolean[] reloaded = {false};
		rows.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				reloaded[0] = true;
			}
		});
		pay.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		await(() -> pay.getVisibility() == View.GONE && reloaded[0]);
		assertEquals(1, rows.getCount());
		// A fresh screen shows that the paid state comes back from the server; the progress bar
		// going away marks its load as done.
		ActivityQADetails again = open(ActivityQADetails.class, mid);
		await(() -> again.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals(View.GONE, again.findViewById(R.id.id_payment).getVisibility());
	}

	@Test
	public void grabRefusedOutOfRangeShowsReasonElseOpensNav() {
		// Distance 5 and wait time 10 make this an in-person task with a 5 km response range.
		int mid = ask(as("13800000001"), "content", "carry box", "distance", 5, "wtime", 10);
		login("13800000002", "bob");
		// Clears earlier starts so the null check and the peek below see only what this screen
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		ActivityQADetails d = open(ActivityQADetails.class, mid);
		View grab = d.findViewById(R.id.bullet);
		await(() -> grab.getVisibility() == View.VISIBLE);
		// This point is over 1,000 km from 39.9/116.4, the point the nav intent later carries, and
		// so far outside the 5 km range: the grab is refused and nothing starts.
		BaseActivity.locData = new MyLocationData.Builder().latitude(31.2).longitude(121.4).build();
		grab.performClick();
		awaitToast("您不在响应距离内");
		assertNull(shadowOf(d).getNextStartedActivity());
		// About 1.4 km from 39.9/116.4 (0.01° is about 1.1 km of latitude and 0.85 km of longitude
		// here), inside the range.
		BaseActivity.locData = new MyLocationData.Builder().latitude(39.91).longitude(116.41).build();
		grab.performClick();
		await(() -> shadowOf(d).peekNextStartedActivity() != null);
		Intent nav = next(ActivityNav.class).getIntent();
		assertEquals(mid + " 39.9 116.4", nav.getIntExtra("mid", 0) + " " + nav.getDoubleExtra("latitude", 0) + " "
				+ nav.getDoubleExtra("longitude", 0));
	}

	/**
	 * Long-presses row i and confirms the deletion through the dialog's negative button.
	 */
	private static void delete(ListView rows, int i) {
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, i, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}
}
