package com.fenledex.ddm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MyLocationData;
import com.fenledex.ddm.receiver.MyPushMessageReceiver;
import com.fenledex.ddm.utils.XUtilsHelper;
import com.lidroid.xutils.HttpUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** Shared by the tests: a fresh backend stand-in per test, users and their sessions, waiting, screens and views. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAE0lEQVR4XmMw3v0OK2LAFBrMEgBQuncB+ixwQwAAAABJRU5ErkJggg==");
	protected BackendServer server;

	@Before
	public void startServer() {
		server = BackendServer.start().useAsProxy();
		MyPushMessageReceiver.msgListeners.clear();
		MyPushMessageReceiver.mNewNum = 0;
		BaseActivity.locData = new MyLocationData.Builder().build();
		BaseActivity.cityCode = "";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (requests answer on other threads). */
	protected static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** How many requests the backend logged whose line contains this text. */
	protected long requests(String part) {
		return server.log().stream().filter(l -> l.contains(part)).count();
	}

	protected static void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/** Starts the screen the app opened last, checking it is this one. */
	protected static <T extends Activity> T next(Class<T> screen) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Starts this screen on question mid, as its openers do. */
	protected static <T extends Activity> T open(Class<T> screen, int mid) {
		return Robolectric.buildActivity(screen, new Intent().putExtra("mid", mid)).setup().get();
	}

	/** Clicks this item of the main screen's drawer and starts the screen it opens. */
	protected static <T extends Activity> T drawer(MainActivity main, int position, Class<T> screen) {
		((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, position, 0);
		return next(screen);
	}

	/** Posts the pairs to the backend as multipart with this session (null: none); a name photo* sends a picture. */
	protected static String call(HttpClient session, String path, Object... pairs) {
		MultipartEntityBuilder body = MultipartEntityBuilder.create();
		for (int i = 0; i < pairs.length; i += 2) {
			String name = pairs[i].toString();
			if (name.startsWith("photo")) {
				body.addBinaryBody(name, PNG, ContentType.DEFAULT_BINARY, "p.png");
			} else {
				body.addTextBody(name, pairs[i + 1].toString(), ContentType.create("text/plain", StandardCharsets.UTF_8));
			}
		}
		HttpPost post = new HttpPost("http://api.example/index.php/Home/" + path);
		post.setEntity(body.build());
		try {
			return EntityUtils.toString((session == null ? new HttpUtils().getHttpClient() : session).execute(post).getEntity());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The app's own session (its login cookie). */
	protected static HttpClient app() {
		return XUtilsHelper.getInstence(RuntimeEnvironment.getApplication()).getHttpClient();
	}

	/** A session of this user's own outside the app; registers the user first (nickname "n" + mobile) if new. */
	protected HttpClient as(String mobile) {
		register(mobile, "n" + mobile);
		HttpClient session = new HttpUtils().getHttpClient();
		call(session, "User/login", "user", mobile, "password", "secret");
		return session;
	}

	/** Asks with this session at 39.9, 116.4; returns the mid. */
	protected static int ask(HttpClient session, Object... pairs) {
		Object[] all = Stream.concat(Arrays.stream(pairs), Stream.of("latitude", 39.9, "longitude", 116.4)).toArray();
		return Integer.parseInt(call(session, "Msg/add", all).replaceAll("\\D", "").substring(1));
	}

	/** Registers a user with the backend (refused if known) and returns its mobile. */
	protected String register(String mobile, String nickname) {
		call(null, "MobileApi/sentcode/mobile/" + mobile);
		call(null, "User/registers", "user", mobile, "password", "secret", "repassword", "secret",
				"ecm", server.lastCode(mobile), "nickname", nickname, "incode", "");
		return mobile;
	}

	/** Registers and logs in through ActivityLogin, as a user does. */
	protected void login(String mobile, String nickname) {
		register(mobile, nickname);
		ShadowToast.reset();
		ActivityLogin login = Robolectric.setupActivity(ActivityLogin.class);
		type(login, R.id.username, mobile);
		type(login, R.id.password, "secret");
		click(login, R.id.login);
		awaitToast("登录成功");
	}

	/** Sets the device position that the location stand-in reads. */
	protected static void setPosition(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(10);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Starts the main screen on a device at 39.9, 116.4 whose geocoder names it, after the first fix. */
	protected static MainActivity map() {
		setPosition(39.90, 116.40);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Address address = new Address(Locale.CHINA);
		address.setLocality("北京市");
		address.setPostalCode("131");
		address.setAddressLine(0, "北京市东城区");
		shadowOf((Geocoder) ReflectionHelpers.getField(ReflectionHelpers.getField(main, "mLocClient"), "geocoder"))
				.setFromLocation(List.of(address));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return main;
	}
}
