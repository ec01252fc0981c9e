package com.lanrerex.util;

import com.lanrerex.app.vnotes.VnoteUtils;

public final class PhoneNumbers {

    /** default country code */
	public static String defaultCountryCode = "+1";

	/**
	 * Normalizes a phone number
	 */
    public static String normalizePhone(String number){
        // defaultCountryCode plays no part here.
        return VnoteUtils.normalizeAddress(number);
    }
}
