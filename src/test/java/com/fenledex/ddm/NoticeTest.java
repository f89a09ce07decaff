package com.fenledex.ddm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NoticeTest extends AppTest {

	/** Starts the screen that `from` has just opened, checking it is this one. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Clicks this drawer item on a fresh MainActivity and starts the screen it opens. */
	static <T extends Activity> T drawer(int position, Class<T> screen) {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		((ListView) NavigationDrawerFragment.single.getView().findViewById(R.id.drawer_list)).performItemClick(null, position, 0);
		return next(main, screen);
	}

	private long requests() {
		return server.log().stream().filter(l -> l.contains("article/getlist")).count();
	}

	private ActivityNotice notices() {
		ActivityNotice notice = drawer(1, ActivityNotice.class);
		await(() -> ((ListView) notice.findViewById(R.id.zListView)).getChildCount() > 0 && requests() == 2);
		return notice;
	}

	@Test
	public void noticesListArticlesAndRowOpensPage() {
		ActivityNotice notice = notices();
		ListView list = notice.findViewById(R.id.zListView);
		assertEquals("帮帮喵上线啦", text(list.getChildAt(0), R.id.title));
		list.performItemClick(list.getChildAt(1), 1, 0);
		WebView page = next(notice, ActivityWebView.class).findViewById(R.id.webview);
		assertEquals("http://content.example/index.php/Home/Article/content/id/2", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void pagingAsksNextPageAndStopsWhenEmpty() {
		ListView list = notices().findViewById(R.id.zListView);
		await(() -> true);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(2, requests());
	}
}
