package com.fenledex.ddm.model;

import java.util.ArrayList;
import java.util.List;

/** A question of mine (or one I answered) with its replies. */
public class MyMsg {
	private int mid;
	private String nickname;
	private String content;
	private String time;
	private List<RMsg> lists = new ArrayList<RMsg>();

	public int getMid() {
		return mid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public List<RMsg> getLists() {
		return lists;
	}
}
