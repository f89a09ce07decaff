/*
 * Tests the emergency setup screens: adding a contact with an SMS code, listing and deleting it,
 * saving the emergency SMS text, and the add form's field checks. A contact list screen starts the
 * add screen and gets its result back. The test passes that result by hand, since the activities
 * are built separately. The verify code is read from the fake server, which recorded it when the
 * code was requested.
 */
package com.fenledex.ddm;

import static com.fenledex.ddm.AccountTest.M;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class EmergencySetupTest extends AppTest {
	/**
	 * Mobile number of the contact being added and then deleted.
	 */
	static final String B = "13900000002";

	@Test
	public void addShowAndDeleteContact() {
		login(M, "Amy");
		click(Robolectric.setupActivity(ActivityEmergencyHelp.class), R.id.contact_layout);
		ActivityContact c = next(ActivityContact.class);
		ListView list = c.findViewById(R.id.listView);
		// Row 0 opens the add screen. Added contacts follow it, so the first contact is at row 1
		// and the count becomes 2.
		list.performItemClick(null, 0, 0);
		ActivityAddContact a = next(ActivityAddContact.class);
		type(a, R.id.name, "Bob");
		type(a, R.id.mobile, B);
		click(a, R.id.btn_verify);
		awaitToast("发送成功");
		type(a, R.id.input_verify, server.lastCode(B));
		click(a, R.id.btn_submit);
		awaitToast("添加成功");
		// Copies the add screen's result code and intent back into the list screen, which makes it
		// reload.
		shadowOf(c).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		await(() -> list.getCount() == 2);
		assertEquals("Bob", text(list.getAdapter().getView(1, null, list), R.id.name));
		list.performItemClick(null, 1, 0);
		// Tapping a contact shows its mobile number in an alert.
		assertEquals(B, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		// After a long press, the negative button of the dialog is the one that deletes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		awaitToast("删除成功");
		assertEquals(1, list.getCount());
	}

	@Test
	public void saveEmergencySms() {
		login(M, "Amy");
		click(Robolectric.setupActivity(ActivityEmergencyHelp.class), R.id.sms_layout);
		ActivitySms s = next(ActivitySms.class);
		type(s, R.id.SMS, "救命");
		click(s, R.id.btn_click);
		awaitToast("求救短信已保存");
		assertTrue(s.isFinishing());
		assertEquals("救命", text(Robolectric.setupActivity(ActivitySms.class), R.id.SMS));
		// The saved text must be stored on the server, so it shows up in a fresh login response.
		assertTrue(call(null, "User/login", "user", M, "password", "secret").contains("救命"));
	}

	@Test
	public void addContactChecksFieldsAndCode() {
		login(M, "Amy");
		ActivityAddContact a = Robolectric.setupActivity(ActivityAddContact.class);
		click(a, R.id.btn_submit);
		awaitToast("请输入联系人姓名");
		type(a, R.id.name, "Bob");
		click(a, R.id.btn_submit);
		awaitToast("请输入手机号");
		type(a, R.id.mobile, B);
		click(a, R.id.btn_submit);
		awaitToast("请输入验证码");
		type(a, R.id.input_verify, "1");
		click(a, R.id.btn_submit);
		awaitToast("验证码错误");
		assertFalse(a.isFinishing());
	}
}
