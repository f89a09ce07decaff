/*
 * Sets up the xUtils helpers on process start and restores the saved user into the shared
 * BaseActivity.userInfo, so every screen starts with it.
 */
package com.fenledex.ddm;

import android.app.Application;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.fenledex.ddm.model.UserInfo;
import com.fenledex.ddm.utils.XUtilsHelper;

import java.util.List;

public class DDMApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs first so that helper state such as the cookie store is ready before any screen uses
		// it.
		XUtilsHelper.init(this);
		// the user ActivityLogin saved
		BaseActivity.userInfo = new UserInfo();
		try {
			List<UserInfo> users = DbUtils.create(this).findAll(UserInfo.class);
			// Only the first stored row is used; with no rows, or on a database error, userInfo
			// stays blank.
			if (users.size() > 0) {
				BaseActivity.userInfo = users.get(0);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
