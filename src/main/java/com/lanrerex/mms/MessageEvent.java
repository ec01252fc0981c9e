/*
 * Queued PDU carrying a message's title, body, sender and id.
 */
package com.lanrerex.mms;

public final class MessageEvent extends MmsPdu
{
	public String title;
	public String body;
	public String from;
	public String messageId;
}
