package com.fenledex.ddm.utils;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.util.PreferencesCookieStore;

/** The app's one HttpUtils, keeping its cookies in the app's preferences. */
public class XUtilsHelper {
	public static PreferencesCookieStore cookieStore;
	private static HttpUtils httpUtils;

	/** Called at app start (DDMApplication). */
	public static void init(Context context) {
		cookieStore = new PreferencesCookieStore(context);
		httpUtils = new HttpUtils();
		httpUtils.configCookieStore(cookieStore);
	}

	public static HttpUtils getInstence(Context context) {
		if (httpUtils == null) {
			init(context.getApplicationContext());
		}
		return httpUtils;
	}
}
