package com.fenledex.ddm.model;

/** A notice (Article/getList); t is Unix seconds. */
public class Article {
	private int aid;
	private String title;
	private String thumbnail;
	private String t;

	public int getAid() {
		return aid;
	}

	public String getTitle() {
		return title;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getT() {
		return t;
	}
}
