/*
 * Reuses the ActivityForgetPwd screen, injecting views after its setup and setting the title to
 * 修改密码.
 */
package com.fenledex.ddm;

import android.os.Bundle;

import com.lidroid.xutils.ViewUtils;

public class ActivityRetPwd extends ActivityForgetPwd {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		setTitle("修改密码");
	}
}
