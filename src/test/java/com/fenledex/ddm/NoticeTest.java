/*
 * Opens the notice list from drawer row 1, then checks the article rows and that tapping one loads
 * its page in the web view screen.
 */
package com.fenledex.ddm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NoticeTest extends AppTest {

	private ActivityNotice notices() {
		ActivityNotice notice = drawer(Robolectric.setupActivity(MainActivity.class), 1, ActivityNotice.class);
		// Waits for rows to show and for two article/getlist requests to be made, so no load is
		// still in flight when the test checks the list.
		await(() -> ((ListView) notice.findViewById(R.id.zListView)).getChildCount() > 0 && requests("article/getlist") == 2);
		return notice;
	}

	@Test
	public void noticesListArticlesAndRowOpensPage() {
		ActivityNotice notice = notices();
		ListView list = notice.findViewById(R.id.zListView);
		assertEquals("帮帮喵上线啦", text(list.getChildAt(0), R.id.title));
		// The fake server's list holds three articles.
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(1), 1, 0);
		WebView page = next(ActivityWebView.class).findViewById(R.id.webview);
		// The row at position 1 opens the content URL of article id 2.
		assertEquals("http://content.example/index.php/Home/Article/content/id/2", shadowOf(page).getLastLoadedUrl());
	}
}
