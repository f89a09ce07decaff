/*
 * Shows the guide page from its layout; the start button closes it.
 */
package com.fenledex.ddm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

//第一次安装的引导页
public class ActivityVectoring extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vectoring);
		ViewUtils.inject(this);
	}

	@OnClick(R.id.btn_start)
	public void btn_start(View v) {
		// Finishing returns to whichever screen started this page.
		finish();
	}
}
