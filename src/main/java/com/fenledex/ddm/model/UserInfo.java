/*
 * Holds the logged-in user's profile and invite code. DDMApplication restores the first stored row
 * into the shared BaseActivity.userInfo, and head and sms are the only fields that can be changed
 * here.
 */
package com.fenledex.ddm.model;

/** The logged-in user (User/login's info); DbUtils keeps one row of it. */
public class UserInfo {
	/**
	 * A row id kept separate from uid; it has no accessors here.
	 */
	private int id;
	private int uid;
	private String nickname;
	private String head;
	private String sms;
	private String recode;

	public int getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getSms() {
		return sms;
	}

	public void setSms(String sms) {
		this.sms = sms;
	}

	public String getRecode() {
		return recode;
	}
}
