package com.fenledex.ddm.model;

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
}
