/*
 * Queued PDU carrying an indication's key, subject and sender.
 */
package com.lanrerex.mms;

public final class IndicationEvent extends MmsPdu
{
	public String key;
	public String subject;
	public String sender;
}
