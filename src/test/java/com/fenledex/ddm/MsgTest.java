package com.fenledex.ddm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenledex.ddm.model.RMsg;
import com.fenledex.ddm.receiver.MyPushMessageReceiver;

import java.time.Duration;

import org.apache.http.client.HttpClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MsgTest extends AppTest {

	/**
	 * Reads the nested reply list of the first question row and joins each reply's text with ";".
	 */
	private static String replies(ListView list) {
		ListView l = list.getAdapter().getView(0, null, list).findViewById(R.id.circle_comment_list);
		String s = "";
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			s += ((TextView) l.getAdapter().getView(i, null, l)).getText() + ";";
		}
		return s;
	}

	/**
	 * Opens the messages screen through drawer row 2 and waits until its list has rows.
	 */
	private ActivityMsg messages() {
		ActivityMsg msg = drawer(Robolectric.setupActivity(MainActivity.class), 2, ActivityMsg.class);
		await(() -> ((ListView) msg.findViewById(R.id.listview)).getChildCount() > 0);
		return msg;
	}

	/**
	 * Taps reply on the first row and idles a second so the input can appear, then types and
	 * sends.
	 */
	private static void reply(ActivityMsg msg, String text) {
		((ListView) msg.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.huifu).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		type(msg, R.id.id_chat_msg, text);
		click(msg, R.id.btn_send);
	}

	@Test
	public void myQuestionsAnswersReplyAndUnreadCleared() {
		register("10000000001", "小B");
		login("10000000002", "小A");
		HttpClient a = as("10000000002"), b = as("10000000001");
		call(a, "Msg/add", "content", "问题一");
		call(b, "Rmsg/add", "mid", "1", "rcontent", "我来答");
		call(b, "Msg/add", "content", "B的问题");
		call(a, "Rmsg/add", "mid", "3", "rcontent", "A的回答");
		// Sets the unread count before opening, so the hidden badge below shows that opening the
		// screen cleared it.
		MyPushMessageReceiver.mNewNum = 2;
		ActivityMsg msg = messages();
		ListView list = msg.findViewById(R.id.listview);
		ListView drawer = NavigationDrawerFragment.single.getView().findViewById(R.id.drawer_list);
		assertEquals(View.GONE, drawer.getAdapter().getView(2, null, drawer).findViewById(R.id.drawer_item_num).getVisibility());
		assertEquals("问题一", text(list.getChildAt(0), R.id.content));
		assertEquals("小B：我来答;", replies(list));
		reply(msg, "谢谢");
		await(() -> replies(list).equals("小B：我来答;小A：谢谢;"));
		// The reply must be stored on the server, not only shown.
		assertTrue(call(a, "Msg/getMyrmsglist", "mid", "1").contains("谢谢"));
		msg.getActionBar().getCustomView().findViewById(R.id.rb1).performClick();
		await(() -> list.getChildCount() > 0);
		assertEquals("B的问题", text(list.getChildAt(0), R.id.content));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Tapping an answered question opens its comments with that question's mid.
		assertEquals(3, next(ActivityComment.class).getIntent().getIntExtra("mid", 0));
	}

	@Test
	public void switchingTabsDropsTheOtherTabsAnswer() {
		register("10000000001", "小B");
		login("10000000002", "小A");
		HttpClient a = as("10000000002"), b = as("10000000001");
		call(a, "Msg/add", "content", "问题一");
		// B asks eleven questions and A answers each. The rb1 tab then has two pages, and "B的问题2"
		// is the last row.
		for (int i = 2; i < 13; i++) {
			call(a, "Rmsg/add", "mid", ask(b, "content", "B的问题" + i), "rcontent", "答");
		}
		ActivityMsg msg = messages();
		ListView list = msg.findViewById(R.id.listview);
		View bar = msg.getActionBar().getCustomView();
		bar.findViewById(R.id.rb0).performClick();
		// Switching back at once means the rb0 load may answer after rb1 is chosen. The list must
		// still hold only rb1's rows: 10, then 11 after scrolling.
		bar.findViewById(R.id.rb1).performClick();
		await(() -> list.getAdapter().getCount() == 10);
		list.setSelection(9);
		await(() -> list.getAdapter().getCount() == 11);
		assertEquals("B的问题2", text(list.getAdapter().getView(10, null, list), R.id.content));
	}

	@Test
	public void pagingReachesPageTwoAndEmptyReplyIsRefused() {
		login("10000000002", "小A");
		HttpClient a = as("10000000002");
		for (int i = 0; i < 11; i++) {
			call(a, "Msg/add", "content", "问题" + i);
		}
		ActivityMsg msg = messages();
		ListView list = msg.findViewById(R.id.listview);
		// Selecting row 9, the last of the first ten, fetches the second page, which holds only
		// the oldest question.
		list.setSelection(9);
		await(() -> list.getAdapter().getCount() == 11);
		assertEquals("问题0", text(list.getAdapter().getView(10, null, list), R.id.content));
		reply(msg, " ");
		assertEquals("回复消息不能为空", ShadowToast.getTextOfLatestToast());
		// A blank reply is refused locally and no rmsg/add request is made.
		assertEquals(0, requests("rmsg/add"));
	}

	@Test
	public void commentsAdoptOnlyOnceThePriceIsPaid() {
		register("10000000001", "小B");
		login("10000000002", "小A");
		HttpClient a = as("10000000002");
		call(a, "Msg/add", "content", "问题一", "money", "5");
		HttpClient b = as("10000000001");
		for (int i = 0; i < 12; i++) {
			call(b, "Rmsg/add", "mid", "1", "rcontent", i == 0 ? "我来答" : "答" + i);
		}
		// Twelve answers to a question with a reward of 5. The first page shows ten, with the
		// earliest answer on top.
		ActivityComment c = open(ActivityComment.class, 1);
		ListView list = c.findViewById(R.id.listview);
		await(() -> list.getChildCount() > 0);
		assertEquals(10, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("小B", text(row, R.id.nickname));
		assertEquals("我来答", text(row, R.id.comment_content));
		row.findViewById(R.id.favicon).performClick();
		awaitToast("请先支付悬赏");
		call(a, "Msg/paymsg/mid/1");
		row.findViewById(R.id.favicon).performClick();
		awaitToast("采纳成功");
		// Row 1 is bound into row 0's view after the adoption. It must show the plain favicon, so
		// the adopted look does not leak between rows.
		ImageView icon = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list).findViewById(R.id.favicon);
		assertEquals(c.getDrawable(R.drawable.favicon).getConstantState(), icon.getDrawable().getConstantState());
		list.setSelection(9);
		// Scrolling to row 9 loads the last two answers, for 12 in all.
		await(() -> list.getAdapter().getCount() == 12);
		assertEquals("答10", ((RMsg) list.getAdapter().getItem(10)).getRcontent());
		list.setSelection(11);
		// Reaching the end makes a third request, which returns nothing. Scrolling away and back
		// within a second must not fetch again, so the count stays at 3.
		await(() -> requests("getmyrmsglist") == 3);
		list.setSelection(0);
		list.setSelection(11);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(12, list.getAdapter().getCount());
		assertEquals(3, requests("getmyrmsglist"));
	}
}
