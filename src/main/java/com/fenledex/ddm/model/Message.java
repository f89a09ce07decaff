package com.fenledex.ddm.model;

/**
 * A pushed message (the JSON text the push service delivers). mtype 100: a helper took my
 * in-person task, message = "longitude,latitude", userId = the helper. An emergency call carries
 * what Msg/addPushMsg sends (message, latitude, longitude; msg_type and description are not
 * read). A chat line carries userId (the sender), nickname, message and timeSamp (milliseconds;
 * now when absent).
 */
public class Message {
	private int mtype;
	private String message;
	private String userId;
	private String nickname;
	private long timeSamp = System.currentTimeMillis();
	private String latitude;
	private String longitude;

	public int getMtype() {
		return mtype;
	}

	public String getMessage() {
		return message;
	}

	public String getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}

	public long getTimeSamp() {
		return timeSamp;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
