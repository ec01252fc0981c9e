/*
 * Plain holder for a response's URL, content type, body bytes and status.
 */
package com.lanrerex.http;

public final class ResponseData
{
	public String url;
	public String contentType;
	public byte[] body;
	public int status;
}
