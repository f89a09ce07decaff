package com.fenledex.ddm;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.fenledex.ddm.adapter.FAdapter;

import org.apache.http.client.HttpClient;
import org.junit.Test;
import org.robolectric.Robolectric;

public class HelpHallTest extends AppTest {

	@Test
	public void meHelpListsOpenAndEndedAndOpensDetailsAndPhotos() {
		HttpClient a = as("13800000001");
		int mid = ask(a, "content", "lost cat", "photo0", 0, "photo1", 0, "photo2", 0);
		ask(a, "content", "carry box", "distance", 5, "wtime", 10);
		call(a, "Msg/cancelgrabMsg");
		ActivityMeHelp hall = Robolectric.setupActivity(ActivityMeHelp.class);
		ViewPager pager = (ViewPager) hall.findViewById(R.id.pager);
		ListView open = list(pager, 0), ended = list(pager, 1);
		await(() -> open.getChildCount() == 1 && ended.getChildCount() == 1);
		assertEquals("lost cat", text(open.getChildAt(0), R.id.msg_title));
		assertEquals("【见面帮】", text(ended.getChildAt(0), R.id.msg_type));
		assertEquals(View.GONE, ended.getChildAt(0).findViewById(R.id.item_pic_1).getVisibility());
		open.performItemClick(open.getChildAt(0), 0, 0);
		assertEquals(mid, next(ActivityQADetails.class).getIntent().getIntExtra("mid", 0));
		open.getChildAt(0).findViewById(R.id.item_pic_2).performClick();
		ViewPager pages = next(ActivityPhotoList.class).findViewById(R.id.view_pager);
		await(() -> pages.getAdapter() != null);
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(1, pages.getCurrentItem());
		assertEquals(1, open.getCount());
		assertEquals(2, server.log().stream().filter("GET msg/getmsglist"::equals).count());
	}

	private static ListView list(ViewPager pager, int page) {
		return (ListView) ((FAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.listview);
	}
}
