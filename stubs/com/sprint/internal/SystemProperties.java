/*
 * Stand-in for the carrier's device property API (com.sprint.internal.SystemProperties), which
 * only the carrier's phones carry. It answers the property ids the app reads from the phone's
 * TelephonyManager where Android has the value (1 phone number, 2 subscriber id, 420 brand) and
 * with an empty string for the rest (3 ESN, 30 MIN, 35 MSL), which no Android API gives.
 */
package com.sprint.internal;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class SystemProperties {
	private final TelephonyManager telephony;

	public SystemProperties(Context context) {
		telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getString(int id) {
		String value = null;
		try {
			switch (id) {
				case 1: value = telephony.getLine1Number(); break;
				case 2: value = telephony.getSubscriberId(); break;
				case 420: value = telephony.getSimOperatorName(); break;
				default: break;
			}
		} catch (SecurityException e) {
			value = null;
		}
		return value == null ? "" : value;
	}
}
