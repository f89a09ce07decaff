/*
 * Covers the wallet's commission records and the share screen. State is built through direct
 * server calls, and the screens are then reached from the main drawer.
 */
package com.fenledex.ddm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.apache.http.client.HttpClient;
import org.junit.Test;
import org.robolectric.Robolectric;

public class WalletShareTest extends AppTest {

	@Test
	public void walletLeadsToCommissionRecords() {
		register("10000000001", "小B");
		login("10000000002", "小A");
		HttpClient b = as("10000000001");
		// The literal ids rely on questions and replies drawing from one counter: the question
		// gets 1 and its reply 2.
		call(b, "Msg/add", "content", "问题", "money", "5");
		call(b, "Msg/paymsg/mid/1");
		call(as("10000000002"), "Rmsg/add", "mid", "1", "rcontent", "答");
		// Adopting the reply from 10000000002 on the paid question credits the reward to that
		// account, the logged-in one whose wallet is opened.
		call(b, "Msg/adoptMsg", "rid", "2");
		ActivityWallet wallet = drawer(Robolectric.setupActivity(MainActivity.class), 3, ActivityWallet.class);
		click(wallet, R.id.brokerage_layout);
		ListView list = next(ActivityBrokerage.class).findViewById(R.id.listview);
		await(() -> list.getChildCount() > 0);
		assertEquals("5.00", text(list.getChildAt(0), R.id.dealmoney));
		assertTrue(text(list.getChildAt(0), R.id.time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// Only one record exists, because one adoption paid one reward.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void shareOffersChooserWithInvitation() {
		Intent out = shadowOf(Robolectric.setupActivity(ActivityShare.class)).getNextStartedActivity();
		// Before login the shared text carries no invitation code.
		assertFalse(((Intent) out.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("邀请码"));
		login("10000000002", "小A");
		ActivityShare share = drawer(Robolectric.setupActivity(MainActivity.class), 4, ActivityShare.class);
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("注册时填写我的邀请码：ddm1"));
		assertTrue(share.isFinishing());
	}
}
