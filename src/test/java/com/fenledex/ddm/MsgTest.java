package com.fenledex.ddm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenledex.ddm.receiver.MyPushMessageReceiver;
import com.lidroid.xutils.HttpUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MsgTest extends AppTest {

	/** A client of its own, logged in as this registered user (set-up outside the app). */
	static HttpClient as(String mobile) {
		HttpClient c = new HttpUtils().getHttpClient();
		call(c, "User/login", "user", mobile, "password", "secret");
		return c;
	}

	static String call(HttpClient c, String path, String... kv) {
		try {
			HttpPost p = new HttpPost("http://api.example/index.php/Home/" + path);
			List<NameValuePair> l = new ArrayList<>();
			for (int i = 0; i < kv.length; i += 2) {
				l.add(new BasicNameValuePair(kv[i], kv[i + 1]));
			}
			p.setEntity(new UrlEncodedFormEntity(l, "UTF-8"));
			return EntityUtils.toString(c.execute(p).getEntity(), "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String replies(ListView list) {
		ListView l = list.getAdapter().getView(0, null, list).findViewById(R.id.circle_comment_list);
		String s = "";
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			s += ((TextView) l.getAdapter().getView(i, null, l)).getText() + ";";
		}
		return s;
	}

	private static ActivityMsg open() {
		ActivityMsg msg = NoticeTest.drawer(2, ActivityMsg.class);
		await(() -> ((ListView) msg.findViewById(R.id.listview)).getChildCount() > 0);
		return msg;
	}

	private static void reply(ActivityMsg msg, String text) {
		((ListView) msg.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.huifu).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((TextView) msg.findViewById(R.id.id_chat_msg)).setText(text);
		msg.findViewById(R.id.btn_send).performClick();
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
		MyPushMessageReceiver.mNewNum = 2;
		ActivityMsg msg = open();
		ListView list = msg.findViewById(R.id.listview);
		ListView drawer = NavigationDrawerFragment.single.getView().findViewById(R.id.drawer_list);
		assertEquals(View.GONE, drawer.getAdapter().getView(2, null, drawer).findViewById(R.id.drawer_item_num).getVisibility());
		assertEquals("问题一", text(list.getChildAt(0), R.id.content));
		assertEquals("小B：我来答;", replies(list));
		reply(msg, "谢谢");
		await(() -> replies(list).equals("小B：我来答;小A：谢谢;"));
		assertTrue(call(a, "Msg/getMyrmsglist", "mid", "1").contains("谢谢"));
		msg.getActionBar().getCustomView().findViewById(R.id.rb1).performClick();
		await(() -> list.getChildCount() > 0);
		assertEquals("B的问题", text(list.getChildAt(0), R.id.content));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent comments = shadowOf(msg).getNextStartedActivity();
		assertEquals(ActivityComment.class.getName(), comments.getComponent().getClassName());
		assertEquals(3, comments.getIntExtra("mid", 0));
	}

	@Test
	public void pagingReachesPageTwoAndEmptyReplyIsRefused() {
		login("10000000002", "小A");
		HttpClient a = as("10000000002");
		for (int i = 0; i < 11; i++) {
			call(a, "Msg/add", "content", "问题" + i);
		}
		ActivityMsg msg = open();
		ListView list = msg.findViewById(R.id.listview);
		list.setSelection(9);
		await(() -> list.getAdapter().getCount() == 11);
		assertEquals("问题0", text(list.getAdapter().getView(10, null, list), R.id.content));
		reply(msg, " ");
		assertEquals("回复消息不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(server.log().stream().noneMatch(l -> l.contains("rmsg/add")));
	}

	@Test
	public void commentsAdoptOnlyOnceThePriceIsPaid() {
		register("10000000001", "小B");
		login("10000000002", "小A");
		HttpClient a = as("10000000002");
		call(a, "Msg/add", "content", "问题一", "money", "5");
		call(as("10000000001"), "Rmsg/add", "mid", "1", "rcontent", "我来答");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityComment.class).putExtra("mid", 1);
		ActivityComment c = Robolectric.buildActivity(ActivityComment.class, intent).setup().get();
		ListView list = c.findViewById(R.id.listview);
		await(() -> list.getChildCount() > 0);
		View row = list.getChildAt(0);
		assertEquals("小B", text(row, R.id.nickname));
		assertEquals("我来答", text(row, R.id.comment_content));
		row.findViewById(R.id.favicon).performClick();
		awaitToast("请先支付悬赏");
		call(a, "Msg/paymsg/mid/1");
		row.findViewById(R.id.favicon).performClick();
		awaitToast("采纳成功");
	}
}
