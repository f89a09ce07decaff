/*
 * Shows the wallet screen, whose brokerage row opens the brokerage screen.
 */
package com.fenledex.ddm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ActivityWallet extends ContentBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		// Must follow setContentView so that the click handler is bound to the inflated row.
		ViewUtils.inject(this);
		setTitle("我的钱包");
	}

	@OnClick(R.id.brokerage_layout)
	public void brokerage_layout(View v) {
		startActivity(new Intent(this, ActivityBrokerage.class));
	}
}
