/*
 * Drives the in-person help waiting screen through its countdown, its cancel button and a helper's
 * grab, until the asker's finish QR code appears. Accounts and requests go through the shared
 * AppTest helpers, and the fake server's recorded push is handed to the screen as a Baidu push
 * broadcast. The last test decodes the QR bitmap with ZXing and compares the text with
 * BackendServer.finishUrl, so the scan side and the display side agree on one URL.
 */
package com.fenledex.ddm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mapapi.map.Marker;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

public class BulletTest extends AppTest {
	/**
	 * Posts an in-person request for the current app session. The distance and wtime fields are
	 * what the other tests here also send for in-person requests. Returns the new message id,
	 * which the screens take as their argument.
	 */
	static int askInPerson() {
		return ask(app(), "content", "帮我搬箱子", "distance", 3, "wtime", 15);
	}

	@Test
	public void cancelClosesTheWaitingScreen() {
		login("13800000001", "asker");
		ActivityBullet b = open(ActivityBullet.class, askInPerson());
		// The countdown starts from two hours.
		assertEquals("02:00:00", text(b, R.id.cv_countdownView));
		click(b, R.id.btn_cancel);
		await(b::isFinishing);
	}

	@Test
	public void refusedCancelKeepsTheScreenOpen() {
		login("13800000001", "asker");
		// Id 1 was never asked, so the server has no waiting request to cancel. Its refusal must
		// show as a toast and leave the screen open.
		ActivityBullet b = open(ActivityBullet.class, 1);
		click(b, R.id.btn_cancel);
		awaitToast("没有等待中的求助");
		assertFalse(b.isFinishing());
	}

	@Test
	public void pushedHelperShowsOnMapAndFinishShowsQrOfFinishUrl() throws Exception {
		login("13800000001", "asker");
		int mid = askInPerson();
		ActivityBullet b = open(ActivityBullet.class, mid);
		ShadowToast.reset();
		login("13800000002", "helper");
		// The helper grabs at 39.91/116.41, and the map check below looks for exactly that
		// latitude.
		call(app(), "Msg/grabMsg", "mid", mid, "longitude", 116.41, "latitude", 39.91);
		b.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE")
				.putExtra("message_string", server.pushes(1).get(0)));
		View finish = b.findViewById(R.id.btn_finish);
		await(() -> finish.getVisibility() == View.VISIBLE);
		ViewGroup map = b.findViewById(R.id.bmapView);
		boolean helperShown = false;
		// Only map children tagged with a Marker count as markers. One of them must sit at the
		// helper's latitude.
		for (int i = 0; i < map.getChildCount(); i++)
			helperShown |= map.getChildAt(i).getTag() instanceof Marker
					&& ((Marker) map.getChildAt(i).getTag()).getPosition().latitude == 39.91;
		assertTrue(helperShown);
		finish.performClick();
		// The finish button starts QRActivity for a result, so the test builds that activity from
		// the recorded intent.
		QRActivity qr = Robolectric.buildActivity(QRActivity.class, shadowOf(b).getNextStartedActivityForResult().intent).setup().get();
		Bitmap bm = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_img)).getDrawable()).getBitmap();
		int w = bm.getWidth(), h = bm.getHeight();
		int[] px = new int[w * h];
		bm.getPixels(px, 0, w, 0, 0, w, h);
		// The bitmap's pixels are read back and decoded with ZXing, so the check covers the drawn
		// image as well as the data behind it.
		String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
		assertEquals(BackendServer.finishUrl(mid, 2), url);
	}
}
