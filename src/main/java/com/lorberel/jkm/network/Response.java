/*
 * Holds one decoded service reply: status code, data text and error text.
 */
package com.lorberel.jkm.network;

public class Response {
	public static final int STATUS_SUCCESS = 1;

	public int status;
	public String data;
	public String error;
}
