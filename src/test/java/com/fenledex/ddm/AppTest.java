package com.fenledex.ddm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MyLocationData;
import com.fenledex.ddm.receiver.MyPushMessageReceiver;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Shared by the tests: a fresh backend stand-in per test, waiting for the app's callbacks, a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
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

	protected static void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A POST to the backend outside the app (test set-up), through the same proxy setting. */
	protected static String post(String path, String... pairs) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < pairs.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
						.append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/index.php/Home/" + path).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Registers a user with the backend and returns its mobile. */
	protected String register(String mobile, String nickname) {
		post("MobileApi/sentcode/mobile/" + mobile);
		post("User/registers", "user", mobile, "password", "secret", "repassword", "secret",
				"ecm", server.lastCode(mobile), "nickname", nickname, "incode", "");
		return mobile;
	}

	/** Registers and logs in through ActivityLogin, as a user does. */
	protected void login(String mobile, String nickname) {
		register(mobile, nickname);
		ShadowToast.reset();
		ActivityLogin login = org.robolectric.Robolectric.setupActivity(ActivityLogin.class);
		((TextView) login.findViewById(R.id.username)).setText(mobile);
		((TextView) login.findViewById(R.id.password)).setText("secret");
		login.findViewById(R.id.login).performClick();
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
}
