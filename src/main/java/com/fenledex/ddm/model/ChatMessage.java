/*
 * Holds one chat line with getters and setters. ChatMessageAdapter uses coming to choose left or
 * right, and formats date for display.
 */
package com.fenledex.ddm.model;

import java.util.Date;

/** A chat line, kept by DbUtils; coming is true for a received line. */
public class ChatMessage {
	/**
	 * Kept apart from userId, which identifies the other party; id has no accessors here.
	 */
	private int id;
	private boolean coming;
	private Date date;
	private String message;
	private String nickname;
	private String userId;
	/**
	 * Has a setter but no getter here.
	 */
	private boolean readed;

	public boolean isComing() {
		return coming;
	}

	public void setComing(boolean coming) {
		this.coming = coming;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}
}
