/*
 * Exercises MainActivity: the first-run guide, map markers for me and nearby users, the emergency
 * long press that texts every contact, the message menu that flips the map to a paged help hall
 * with a city switch, push handling, and double-back exit. Map markers are found as map children
 * tagged with a Marker. The help hall is read by walking the view tree. Push messages are sent as
 * Baidu push broadcasts and then the main looper is idled.
 */
package com.fenledex.ddm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.mapapi.map.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends AppTest {
	/**
	 * Robolectric shadow that records each text as "to:text" in a static list instead of sending
	 * it. getDefault returns a real manager object, so the shadowed methods are the ones that run.
	 * divideMessage keeps each text as one part.
	 */
	@Implements(SmsManager.class)
	public static class Sms extends ShadowSmsManager {
		/**
		 * Static and shared across tests, so the test that uses it clears it first.
		 */
		static List<String> sent = new ArrayList<>();

		@Implementation
		protected static SmsManager getDefault() {
			return SmsManager.getSmsManagerForSubscriptionId(1);
		}

		@Implementation
		protected void sendTextMessage(String to, String sc, String text, PendingIntent p, PendingIntent d) {
			sent.add(to + ":" + text);
		}

		@Implementation
		protected ArrayList<String> divideMessage(String text) {
			return new ArrayList<>(List.of(text));
		}
	}

	/**
	 * Collects marker views in child order. The tests expect my own marker first and then the
	 * nearby user.
	 */
	private static List<View> markers(MainActivity main) {
		ViewGroup map = main.findViewById(R.id.bmapView);
		List<View> l = new ArrayList<>();
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i).getTag() instanceof Marker) {
				l.add(map.getChildAt(i));
			}
		}
		return l;
	}

	private static String pos(View marker) {
		Marker m = (Marker) marker.getTag();
		return m.getPosition().latitude + "," + m.getPosition().longitude;
	}

	/**
	 * Registers a second user at 39.91/116.41 through searchuser, opens the map, and waits for
	 * exactly two markers: mine and that user.
	 */
	private MainActivity nearbyMap() {
		call(as(register("13900000001", "小明")), "User/searchuser", "latitude", 39.91, "longitude", 116.41);
		MainActivity main = map();
		await(() -> markers(main).size() == 2);
		return main;
	}

	@Test
	public void startShowsGuideOnceMyMarkerNearbyUsersAndCity() {
		MainActivity main = nearbyMap();
		next(ActivityVectoring.class);
		assertEquals("39.9,116.4", pos(markers(main).get(0)));
		assertEquals("39.91,116.41", pos(markers(main).get(1)));
		assertEquals("北京市", text(main, R.id.drawer_city));
		// A second launch starts nothing, so the guide shows only once.
		assertNull(shadowOf(Robolectric.setupActivity(MainActivity.class)).getNextStartedActivity());
	}

	@Test
	public void tapUserMarkerShowsUserInfo() {
		MainActivity main = nearbyMap();
		// Discards the guide start, so the next started activity is the user info screen.
		shadowOf(main).getNextStartedActivity();
		markers(main).get(1).performClick();
		ActivityUserInfo info = next(ActivityUserInfo.class);
		await(() -> text(info, R.id.nickname).equals("小明"));
		assertEquals("ddm1", text(info, R.id.recode));
	}

	@Test
	@Config(shadows = Sms.class)
	public void longPressEmergencyTextsEveryContact() {
		Sms.sent.clear();
		login("13900000001", "小明");
		Robolectric.setupActivity(MainActivity.class).findViewById(R.id.emergency_help).performLongClick();
		// Before the map has a location, the long press only asks the user to try again.
		assertEquals("正在定位，请稍后再试", ShadowToast.getTextOfLatestToast());
		MainActivity main = map();
		main.findViewById(R.id.emergency_help).performLongClick();
		awaitToast("请先添加紧急联系人");
		HttpClient me = as("13900000001");
		for (String m : new String[] {"13900000008", "13900000009"}) {
			call(null, "MobileApi/sentcode/mobile/" + m);
			// Each contact is added with the code the fake server recorded for that mobile number.
			call(me, "User/setHelpmember", "truename", "a", "mobile", m, "verify", server.lastCode(m));
		}
		main.findViewById(R.id.emergency_help).performLongClick();
		awaitToast("求助信息已发送");
		assertEquals(2, Sms.sent.size());
		for (int i = 0; i < 2; i++) {
			// Contacts 8 and 9 are texted in the order they were added. Each text starts with the
			// sender's nickname and includes the located district.
			assertTrue(Sms.sent.get(i).matches("1390000000" + (8 + i) + ":我是【小明】.*北京市东城区.*"));
		}
	}

	/**
	 * Summarises every ListView under v as its adapter count, then its first visible row's title,
	 * then ",". For example, "10q9,1meet," means a list of 10 starting with q9 and a list of 1
	 * showing meet.
	 */
	private static String rows(View v) {
		String s = "";
		if (v instanceof ListView) {
			ListView l = (ListView) v;
			s = l.getAdapter().getCount() + (l.getChildCount() > 0 ? text(l.getChildAt(0), R.id.msg_title) : "") + ",";
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s += rows(((ViewGroup) v).getChildAt(i));
			}
		}
		return s;
	}

	/**
	 * Taps the message menu item, then draws the decor view 40 times, 20 ms apart. This steps the
	 * main looper through 800 ms so the flip animation can run to its end.
	 */
	private static void flip(MainActivity main) {
		shadowOf(main).clickMenuItem(R.id.action_msg);
		View d = main.getWindow().getDecorView();
		Canvas c = new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			d.draw(c);
		}
	}

	@Test
	public void msgMenuFlipsToPagedHelpHallSwitchesCityAndBack() {
		HttpClient me = as(register("13900000001", "小明"));
		// Ten questions go to city 131 and the eleventh, q10, to city 289. An in-person request
		// for 131 is then cancelled, so it shows up in the second list.
		for (int i = 0; i < 11; i++) {
			ask(me, "content", "q" + i, "citycode", i < 10 ? 131 : 289);
		}
		call(me, "Msg/add", "content", "meet", "distance", 1, "wtime", 5, "citycode", 131);
		call(me, "Msg/cancelgrabMsg");
		MainActivity main = map();
		flip(main);
		View hall = main.findViewById(R.id.thefragment);
		assertEquals(View.GONE, main.findViewById(R.id.mapContainer).getVisibility());
		await(() -> rows(hall).equals("10q9,1meet,"));
		View bar = main.getActionBar().getCustomView();
		bar.findViewById(R.id.rb1).performClick();
		// rb1 switches city and the first list starts with q10. Scrolling to row 9 then loads
		// more, so the count grows to 11.
		await(() -> rows(hall).equals("10q10,1meet,"));
		((ListView) hall.findViewById(R.id.listview)).setSelection(9);
		await(() -> rows(hall).startsWith("11"));
		bar.findViewById(R.id.rb0).performClick();
		await(() -> rows(hall).equals("10q9,1meet,"));
		flip(main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.mapContainer).getVisibility());
		assertEquals(View.GONE, hall.getVisibility());
	}

	/**
	 * Broadcasts a push and idles the looper 100 ms, so receivers and any activity start have time
	 * to run.
	 */
	private static void push(String json) {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string", json));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void pushesCountUnreadReachOpenChatAndOpenDialogOrChat() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		next(ActivityVectoring.class);
		push("{'mtype':1,'message':'救命','userId':'2','latitude':'39.9','longitude':'116.4'}");
		assertEquals("救命", text(next(ActivityDialog.class), R.id.message));
		// Type 100 carries a position and starts no screen.
		push("{'mtype':100,'message':'116.4,39.9','userId':'2'}");
		assertNull(shadowOf(main).getNextStartedActivity());
		push("{'mtype':2,'message':'你好','userId':'2','nickname':'小红'}");
		ActivityChatting chat = next(ActivityChatting.class);
		// With a chat already open for user 2, a second chat push lands in that screen and starts
		// nothing new.
		push("{'mtype':2,'message':'在吗','userId':'2'}");
		assertNull(shadowOf(main).getNextStartedActivity());
		ListView lines = chat.findViewById(R.id.id_chat_listView);
		assertEquals(2, lines.getAdapter().getCount());
		ListView drawer = main.findViewById(R.id.drawer_list);
		// The drawer's third row shows a count of four, one for each push sent in this test.
		assertEquals("4", text(drawer.getChildAt(2), R.id.drawer_item_num));
	}

	@Test
	public void backExitsOnlyOnSecondPressWithinTwoSeconds() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Moves the last press 2.1 s into the past, so the next press counts as a first press
		// again and does not exit.
		ReflectionHelpers.setField(main, "mExitTime", System.currentTimeMillis() - 2100);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(main.isFinishing());
	}
}
