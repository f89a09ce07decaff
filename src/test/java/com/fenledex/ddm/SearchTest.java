/*
 * Exercises the search screen: a hot list shown on entry, keyword search run by the Enter key,
 * opening a question from either list, and the dialog that offers to ask when nothing matches.
 */
package com.fenledex.ddm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTest {
	/**
	 * Sets the text, makes the field the current focus and sends an Enter key release, the event
	 * that runs the search here.
	 */
	static void enter(ActivitySearch s, String k) {
		EditText t = s.findViewById(R.id.search_text);
		t.setText(k);
		shadowOf(s).setCurrentFocus(t);
		t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	static int opened() {
		return next(ActivityQADetails.class).getIntent().getIntExtra("mid", 0);
	}

	@Test
	public void hotListSearchAndNoHitDialog() {
		login("13800000001", "asker");
		int mid = ask(app(), "content", "自行车链条掉了");
		ask(app(), "content", "附近哪里有药店");
		ActivitySearch s = Robolectric.setupActivity(ActivitySearch.class);
		ListView hot = s.findViewById(R.id.hot_list), list = s.findViewById(R.id.search_list);
		// Three entries are expected though only two questions are asked here; the first one asked
		// is expected at position 2.
		await(() -> hot.getCount() == 3);
		hot.performItemClick(null, 2, 0);
		assertEquals(mid, opened());
		enter(s, "链条");
		await(() -> list.getCount() == 1);
		assertEquals("自行车链条掉了", text(list.getAdapter().getView(0, null, list), R.id.search_title));
		list.performItemClick(null, 0, 0);
		assertEquals(mid, opened());
		// Keeps the current dialog so the wait below can tell when a new one appears.
		Dialog before = ShadowDialog.getLatestDialog();
		enter(s, "没有这个");
		await(() -> ShadowDialog.getLatestDialog() != before);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("没有搜索到，去提问吧？", shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(s::isFinishing);
		next(ActivityHelpMe.class);
	}

	@Test
	public void emptyWordIsNotSearchedAndClearingShowsHotList() {
		ActivitySearch s = Robolectric.setupActivity(ActivitySearch.class);
		View hot = s.findViewById(R.id.hot_view);
		enter(s, "");
		// An empty word is refused at once with a toast, with no wait, and the hot list stays
		// visible.
		assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, hot.getVisibility());
		enter(s, "药");
		assertEquals(View.GONE, hot.getVisibility());
		((EditText) s.findViewById(R.id.search_text)).setText("");
		assertEquals(View.VISIBLE, hot.getVisibility());
	}
}
