/*
 * Checks the "my help" screen. Its ViewPager has two list pages: page 0 for open requests and page
 * 1 for ended ones. The list helper reaches each page's ListView through the fragment that
 * FAdapter gives for that page. The tests post requests straight to the server, then wait for the
 * rows. They cover opening details, the photo pager, pull-to-reload, keeping the ended page across
 * recreate, and view recycling.
 */
package com.fenledex.ddm;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.fenledex.ddm.adapter.FAdapter;

import org.apache.http.client.HttpClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HelpHallTest extends AppTest {

	@Test
	public void meHelpListsOpenAndEndedOpensDetailsAndPullReloads() {
		HttpClient a = as("13800000001");
		// The plain request stays open. Cancelling ends the in-person one that was asked after it,
		// so each page holds one row.
		int mid = ask(a, "content", "lost cat");
		ask(a, "content", "carry box", "distance", 5, "wtime", 10);
		call(a, "Msg/cancelgrabMsg");
		ViewPager pager = (ViewPager) Robolectric.setupActivity(ActivityMeHelp.class).findViewById(R.id.pager);
		ListView open = list(pager, 0), ended = list(pager, 1);
		await(() -> open.getChildCount() == 1 && ended.getChildCount() == 1);
		assertEquals("lost cat", text(open.getChildAt(0), R.id.msg_title));
		assertEquals("【见面帮】", text(ended.getChildAt(0), R.id.msg_type));
		assertEquals(View.GONE, ended.getChildAt(0).findViewById(R.id.item_pic_1).getVisibility());
		open.performItemClick(open.getChildAt(0), 0, 0);
		assertEquals(mid, next(ActivityQADetails.class).getIntent().getIntExtra("mid", 0));
		// The first load fetches the list once per page, two requests in all.
		assertEquals(2, server.log().stream().filter("GET msg/getmsglist"::equals).count());
		ask(a, "content", "move sofa", "distance", 5, "wtime", 10);
		call(a, "Msg/cancelgrabMsg");
		// Fakes a pull-down on the ended list: press at y 10, drag to 200, release. The reload
		// must pick up the newly ended request while the open page keeps its one row.
		for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}})
			ended.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 50, step[1], 0));
		await(() -> ended.getChildCount() == 2);
		assertEquals(1, open.getCount());
	}

	@Test
	public void pictureOpensPagesOfTheQuestionsPhotos() {
		ask(as("13800000001"), "content", "lost cat", "photo0", 0, "photo1", 0, "photo2", 0);
		ListView open = list((ViewPager) Robolectric.setupActivity(ActivityMeHelp.class).findViewById(R.id.pager), 0);
		await(() -> open.getChildCount() == 1);
		// The second picture slot opens the photo pager with all three photos, starting at index
		// 1.
		open.getChildAt(0).findViewById(R.id.item_pic_2).performClick();
		ViewPager pages = next(ActivityPhotoList.class).findViewById(R.id.view_pager);
		await(() -> pages.getAdapter() != null);
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(1, pages.getCurrentItem());
	}

	@Test
	public void recreatedScreenKeepsTheEndedPage() {
		HttpClient a = as("13800000001");
		ask(a, "content", "lost cat");
		ask(a, "content", "carry box", "distance", 5, "wtime", 10);
		call(a, "Msg/cancelgrabMsg");
		ActivityController<ActivityMeHelp> c = Robolectric.buildActivity(ActivityMeHelp.class).setup();
		c.recreate();
		// "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
		// fragments. This finds the recreated page 1 without going through the adapter.
		ListView ended = (ListView) c.get().getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView().findViewById(R.id.listview);
		await(() -> ended.getChildCount() == 1);
		assertEquals("carry box", text(ended.getChildAt(0), R.id.msg_title));
	}

	@Test
	public void recycledRowsShowOnlyTheirOwnPicturesAndWaitTime() {
		HttpClient a = as("13800000001");
		ask(a, "content", "one pic", "photo0", 0);
		ask(a, "content", "carry box", "distance", 5, "wtime", 10);
		ask(a, "content", "three pics", "photo0", 0, "photo1", 0, "photo2", 0);
		ListView open = list((ViewPager) Robolectric.setupActivity(ActivityMeHelp.class).findViewById(R.id.pager), 0);
		await(() -> open.getChildCount() == 3);
		ListAdapter rows = open.getAdapter();
		// One convert view is reused for rows 0, 1 and then 2. So anything an earlier row set,
		// such as its second picture or its wait time, must be cleared when row 2 binds. Row 2
		// must show neither.
		View row = rows.getView(1, rows.getView(0, null, open), open);
		row = rows.getView(2, row, open);
		assertEquals(View.GONE, row.findViewById(R.id.item_pic_2).getVisibility());
		assertEquals("", text(row, R.id.wtime));
	}

	/**
	 * Reaches the ListView inside the fragment that FAdapter keeps for the given page. The
	 * fragment's view must already exist.
	 */
	private static ListView list(ViewPager pager, int page) {
		return (ListView) ((FAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.listview);
	}
}
