/*
 * Splits a response string into transaction id, status and retry delay; parse is the only way to
 * build one and returns an instance even when parsing stops early.
 */
package com.lanrerex.vtt;

import com.lanrerex.integration.logging.Logger;

public final class AltPaymentUri 
{
	public String transactionId;
	public int status;
	public int retryAfter;
	
	private AltPaymentUri(String transactionId, int status, int retryAfter)
	{
		this.transactionId = transactionId;
		this.status = status;
		this.retryAfter = retryAfter;
	}
	
	public static AltPaymentUri parse(String privacyItmsUrl)
	{
		AltPaymentUri outcome;
		int initKey = -100;
		String transactionId = null;
		int status = initKey;
		int retryAfter = (status + 99);

		// Drops the first 13 characters; if the input is shorter, substring throws here, before
		// the try.
		String temp = privacyItmsUrl.substring(13);
		String keyword = "[?=&]";
		/* if no retry value is given, retryAfter stays -1 */
		try
		{
			// Tokens 0, 2 and 4 are kept: t1?s=2&r=30 splits into t1, s, 2, r, 30, giving
			// transactionId t1, status 2 and retryAfter 30.
			for (int i = 0, idx = 0; i < temp.split(keyword).length; ++i)
			{
				// extract transactionId
				if (i == idx)
				{
					transactionId = temp.split(keyword)[i].toString();
				}
				else if (i == idx + 2)
				{
					// extract status
					status = Integer.parseInt(temp.split(keyword)[i].toString());
				}
				else if (i == idx + 4) 
				{
					retryAfter = Integer.parseInt(temp.split(keyword)[i].toString());
				}
			}
		}
		catch(Exception nfe)
		{
			// A non-integer token ends parsing; values read before it are kept, and a status never
			// read stays -100.
			final int logComponentId = 6;
			Logger.logError(logComponentId, "VttAltPaymentURIResponse :" + temp, new Object[0]);
		}

		outcome = new AltPaymentUri(transactionId, status, retryAfter);
		return outcome;
	}
}
