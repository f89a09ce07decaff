/*
 * Holds one emergency contact's id, real name and mobile number, with getters only.
 */
package com.fenledex.ddm.model;

/** An emergency contact (home/msg/getHelpmemberlist). */
public class Contact {
	private int hid;
	private String truename;
	private String mobile;

	public int getHid() {
		return hid;
	}

	public String getTruename() {
		return truename;
	}

	public String getMobile() {
		return mobile;
	}
}
