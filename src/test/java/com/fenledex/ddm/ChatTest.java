/*
 * Covers one-to-one chat: sending, receiving through pushes, history that outlives the screen,
 * routing of pushes from other contacts, input checks and the message dialog's navigation. A chat
 * screen is keyed by its com_uid extra. Outgoing text reaches the partner's push queue on the fake
 * server, and incoming text is fed back by calling MyPushMessageReceiver directly with the
 * recorded push JSON.
 */
package com.fenledex.ddm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.ListView;

import com.baidu.mapapi.map.MyLocationData;
import com.fenledex.ddm.receiver.MyPushMessageReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTest {

	/**
	 * Builds a fresh row view for every adapter position, not just the visible children, and joins
	 * each row's chat_content with ";". An empty chat gives "".
	 */
	private static String lines(ActivityChatting chat) {
		ListView l = chat.findViewById(R.id.id_chat_listView);
		String s = "";
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			s += text(l.getAdapter().getView(i, null, l), R.id.chat_content) + ";";
		}
		return s;
	}

	/**
	 * Builds and sets up a chat with the given partner. A non-null text is typed and sent at once.
	 * Null just opens the screen, which the tests use to reload stored history.
	 */
	private static ActivityController<ActivityChatting> chat(String comUid, String text) {
		ActivityController<ActivityChatting> c = Robolectric.buildActivity(ActivityChatting.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityChatting.class).putExtra("com_uid", comUid)).setup();
		if (text != null) {
			type(c.get(), R.id.id_chat_msg, text);
			click(c.get(), R.id.id_chat_send);
		}
		return c;
	}

	@Test
	public void chatSendsReceivesAndKeepsHistory() {
		register("10000000001", "小B");
		login("10000000002", "小A");
		ActivityController<ActivityChatting> c = chat("1", "你好");
		await(() -> lines(c.get()).equals("你好;"));
		// The partner's push queue must carry the sent text, so sending goes through the server.
		assertTrue(server.pushes(1).get(0).contains("你好"));
		call(as("10000000001"), "Msg/chatsend", "com_uid", "2", "content", "在的");
		// Delivering the push to the receiver with the open chat as context is what adds the
		// partner's line to that screen.
		new MyPushMessageReceiver().onReceive(c.get(), new Intent("com.baidu.android.pushservice.action.MESSAGE")
				.putExtra("message_string", server.pushes(2).get(0)));
		assertEquals("你好;在的;", lines(c.get()));
		// After the screen is fully destroyed, a new one for the same partner must show both lines
		// again, so history is not held only in the destroyed activity.
		c.pause().stop().destroy();
		assertEquals("你好;在的;", lines(chat("1", null).get()));
	}

	@Test
	public void chatShowsOnlyItsContactAndAnotherContactsLineOpensTheirChat() {
		register("10000000001", "小B");
		register("10000000003", "小C");
		login("10000000002", "小A");
		ActivityChatting withB = chat("1", "你好").get();
		await(() -> lines(withB).equals("你好;"));
		// C addresses com_uid 3, and the push recorded in queue 3 is handed to A's open chat with
		// 1. It must not add a line there. Instead it starts a chat whose com_uid is "2", C's
		// side.
		call(as("10000000003"), "Msg/chatsend", "com_uid", "3", "content", "我是C");
		new MyPushMessageReceiver().onReceive(withB, new Intent("com.baidu.android.pushservice.action.MESSAGE")
				.putExtra("message_string", server.pushes(3).get(0)));
		assertEquals("你好;", lines(withB));
		assertEquals("2", next(ActivityChatting.class).getIntent().getStringExtra("com_uid"));
		assertEquals("我是C;", lines(chat("2", null).get()));
		assertEquals("你好;", lines(chat("1", null).get()));
	}

	@Test
	public void chatRefusesEmptyTextUnknownPartnerAndMissingPartner() {
		login("10000000002", "小A");
		// Empty text is refused with a toast before anything is sent.
		chat("1", "");
		assertEquals("请输入要发送内容", ShadowToast.getTextOfLatestToast());
		// Partner 9 has no account, so the server's "用户不存在" comes back and no line is added.
		ActivityChatting c = chat("9", "你好").get();
		awaitToast("用户不存在");
		assertEquals("", lines(c));
		// A blank partner id makes the screen finish at once with "数据有误".
		assertTrue(chat(" ", null).get().isFinishing());
		assertEquals("数据有误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dialogShowsMessageAndNavigatesOrSaysMapAppMissing() {
		// Sets the static last-known location, which becomes the route origin below.
		BaseActivity.locData = new MyLocationData.Builder().latitude(39.9).longitude(116.4).build();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDialog.class)
				.putExtra("message", "救命").putExtra("latitude", "39.91").putExtra("longitude", "116.41");
		ActivityDialog d = Robolectric.buildActivity(ActivityDialog.class, intent).setup().get();
		assertEquals("救命", text(d, R.id.message));
		// With no Baidu Map package installed, the button only toasts and closes the dialog.
		click(d, R.id.btn_nav_1);
		assertEquals("未安装百度地图", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isFinishing());
		PackageInfo map = new PackageInfo();
		map.packageName = "com.baidu.BaiduMap";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(map);
		d = Robolectric.buildActivity(ActivityDialog.class, intent).setup().get();
		click(d, R.id.btn_nav_1);
		// Once the package is installed, the started intent's URI carries origin and destination
		// as "name:...|latlng:lat,lng". The origin comes from locData and the destination from the
		// intent's latitude/longitude extras.
		Uri route = shadowOf(d).getNextStartedActivity().getData();
		assertEquals("name:我的位置|latlng:39.9,116.4", route.getQueryParameter("origin"));
		assertEquals("name:目的地|latlng:39.91,116.41", route.getQueryParameter("destination"));
		assertTrue(d.isFinishing());
	}
}
