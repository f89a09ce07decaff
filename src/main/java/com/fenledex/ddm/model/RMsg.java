/*
 * Holds one reply to a question. Only radopt can be changed after creation.
 */
package com.fenledex.ddm.model;

/** A reply to a question; radopt is 1 once adopted. */
public class RMsg {
	private int rid;
	private int uid;
	private String nickname;
	private String head;
	private String rcontent;
	private String time;
	private int radopt;

	public int getRid() {
		return rid;
	}

	public int getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHead() {
		return head;
	}

	public String getRcontent() {
		return rcontent;
	}

	public String getTime() {
		return time;
	}

	public int getRadopt() {
		return radopt;
	}

	/**
	 * Lets the client mark a reply adopted, with 1, without building a new object.
	 */
	public void setRadopt(int radopt) {
		this.radopt = radopt;
	}
}
