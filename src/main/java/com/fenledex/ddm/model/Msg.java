/*
 * Holds one question as shown in lists and details: its ids, author, content, reward, reply count,
 * times, picture, distance and position. It has getters only.
 */
package com.fenledex.ddm.model;

/** A question: mtype 1 online, 2 in person; juli is km from the caller. */
public class Msg {
	private int mid;
	private int uid;
	private int mtype;
	private String head;
	private String nickname;
	private String content;
	/**
	 * Kept as a string, like distance, time and wtime, rather than as a number.
	 */
	private String money;
	private int rcount;
	private String time;
	private String pic;
	private String distance;
	private String wtime;
	/**
	 * Read as a number; Msg itself gives no meaning to its values.
	 */
	private int adopt;
	/**
	 * A double, unlike the string distance field.
	 */
	private double juli;
	private double longitude;
	private double latitude;

	public int getMid() {
		return mid;
	}

	public int getUid() {
		return uid;
	}

	public int getMtype() {
		return mtype;
	}

	public String getHead() {
		return head;
	}

	public String getNickname() {
		return nickname;
	}

	public String getContent() {
		return content;
	}

	public String getMoney() {
		return money;
	}

	public int getRcount() {
		return rcount;
	}

	public String getTime() {
		return time;
	}

	public String getPic() {
		return pic;
	}

	public String getDistance() {
		return distance;
	}

	public String getWtime() {
		return wtime;
	}

	public int getAdopt() {
		return adopt;
	}

	public double getJuli() {
		return juli;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
