/*
 * Shows the emergency-help settings screen, whose two rows open the contact screen and the SMS
 * screen.
 */
package com.fenledex.ddm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

//紧急求助设置
public class ActivityEmergencyHelp extends ContentBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emergency_help);
		// Runs after setContentView so that the OnClick methods below are bound to views that
		// already exist.
		ViewUtils.inject(this);
		setTitle("紧急求助");
	}

	@OnClick(R.id.contact_layout)
	public void contact_layout(View v) {
		startActivity(new Intent(this, ActivityContact.class));
	}

	@OnClick(R.id.sms_layout)
	public void sms_layout(View v) {
		startActivity(new Intent(this, ActivitySms.class));
	}
}
