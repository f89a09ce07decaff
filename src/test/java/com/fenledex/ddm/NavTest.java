/*
 * Follows a helper's navigation screen from grabbing an in-person request to finishing it with a
 * scanned QR code. The screen shows a destination marker and opens Baidu Map, or its market page
 * when that app is missing. Its finish button starts MipcaActivityCapture for a result, and the
 * result's URL is checked with the server. The test feeds the scanner a synthetic camera frame
 * that holds a real QR code, then passes the scanner's result back by hand. The asker's push then
 * hides the finish button.
 */
package com.fenledex.ddm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.Marker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

public class NavTest extends AppTest {

	@Test
	public void navShowsDestinationNavigatesAndFinishesByScan() throws Exception {
		int mid = ask(as("13800000001"), "content", "carry box", "distance", 5, "wtime", 10);
		login("13800000002", "bob");
		call(app(), "Msg/grabMsg", "mid", mid, "latitude", 39.91, "longitude", 116.41);
		setPosition(39.91, 116.41);
		Intent opened = new Intent().putExtra("mid", mid).putExtra("latitude", 39.9).putExtra("longitude", 116.4);
		// The intent's latitude and longitude are the destination.
		ActivityNav nav = Robolectric.buildActivity(ActivityNav.class, opened.putExtra("guid", 1)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ViewGroup map = (ViewGroup) nav.findViewById(R.id.bmapView);
		// The destination marker is the last child added to the map.
		View dest = map.getChildAt(map.getChildCount() - 1);
		assertEquals(39.9, ((Marker) dest.getTag()).getPosition().latitude, 1e-9);
		click(nav, R.id.btn_nav);
		// Without the map app, confirming the dialog opens the app's market page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.baidu.BaiduMap", shadowOf(nav).getNextStartedActivity().getDataString());
		PackageInfo baidu = new PackageInfo();
		baidu.packageName = "com.baidu.BaiduMap";
		shadowOf(nav.getPackageManager()).installPackage(baidu);
		click(nav, R.id.btn_nav);
		// With the app installed, the route's destination appears URL-encoded as
		// latlng:39.9,116.4.
		assertTrue(shadowOf(nav).getNextStartedActivity().getDataString().contains("latlng%3A39.9%2C116.4"));
		click(nav, R.id.btn_finish);
		ShadowActivity.IntentForResult scan = shadowOf(nav).getNextStartedActivityForResult();
		assertEquals(MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());
		shadowOf(nav).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("result", BackendServer.finishUrl(mid, 1)));
		awaitToast("执行出错");
		assertTrue(ShadowToast.showedToast("二维码无效"));
		MipcaActivityCapture cap = Robolectric.buildActivity(MipcaActivityCapture.class, scan.intent).setup().get();
		BitMatrix qr = new QRCodeWriter().encode(BackendServer.finishUrl(mid, 2), BarcodeFormat.QR_CODE, 400, 400);
		// A 640x480 NV21 preview frame takes 640*480*1.5 = 640*720 bytes. Only the luminance
		// plane, the first 640*480 bytes, is filled. It is black where the 400x400 QR matrix has a
		// set module and white everywhere else.
		byte[] frame = new byte[640 * 720];
		for (int i = 0; i < 640 * 480; i++) {
			frame[i] = (byte) (i % 640 < 400 && i / 640 < 400 && qr.get(i % 640, i / 640) ? 0 : 255);
		}
		// Hands the frame to the scanner's preview callback, as the camera would. The scanner then
		// decodes it and sets its result.
		shadowOf((Camera) ReflectionHelpers.getField(cap, "camera")).invokePreviewCallback(frame);
		shadowOf(nav).receiveResult(scan.intent, shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
		awaitToast("任务完成");
		// The first push in queue 1 is delivered to the navigation screen, and it must hide the
		// finish button.
		nav.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE")
				.putExtra("message_string", server.pushes(1).get(0)));
		await(() -> nav.findViewById(R.id.btn_finish).getVisibility() == View.GONE);
	}
}
