package com.lanrerex.auth;

import com.lanrerex.app.vnotes.VnoteUtils;

/**
 * Static methods and fields related to phone numbers.
 */
public final class PhoneNumbers
{
	private PhoneNumbers() {}
	
	/** The default country code prefix */
	public static String defaultCountryCode = "+1";

	/**
	 * Format a phone number.
	 * @param phone phone number to be formatted.
	 * @return formatted phone number.
	 */
	public static String formatPhone(String phone)
	{
		return VnoteUtils.formatPhoneNumber(phone);
	}
}
