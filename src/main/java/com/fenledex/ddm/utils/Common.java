package com.fenledex.ddm.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Common {

	/** Unix seconds as text in format ("yyyy-MM-dd HH:mm:ss" when null or empty). */
	public static String timeStamp2Date(String seconds, String format) {
		if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
			return "";
		}
		if (format == null || format.isEmpty()) {
			format = "yyyy-MM-dd HH:mm:ss";
		}
		return new SimpleDateFormat(format).format(new Date(Long.parseLong(seconds) * 1000));
	}
}
