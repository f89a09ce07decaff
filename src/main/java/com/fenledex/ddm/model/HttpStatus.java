package com.fenledex.ddm.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/** A status answer of the backend: {"status":int,"info":...}. */
public class HttpStatus {
	private int status;
	private Object info;

	public int getStatus() {
		return status;
	}

	public Object getInfo() {
		return info;
	}

	/** The status in this answer, or null when it is empty or not JSON. */
	public static HttpStatus parse(String json) {
		try {
			return new Gson().fromJson(json, HttpStatus.class);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}
}
