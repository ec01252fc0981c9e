package com.lanrerex.integration;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.diagnostics.DebugLog;

public final class CarrierSupport {
	private static CarrierSupport instance = null;
	private CarrierSupport() {}
	public static CarrierSupport getInstance() {
		if(instance == null) {
			instance = new CarrierSupport();
			instance.carrierLibraryAvailable = false;
			try {
				// the carrier extension library only exists on carrier builds of the firmware
				Class.forName("com.sprint.internal.SystemProperties");
				instance.carrierLibraryAvailable = true;				
			}
			catch(Exception e) {
				DebugLog.logError(3, "Acmetel extentin library not availble : " + e.getMessage(), new Object[] {});
				instance.carrierLibraryAvailable = false;				
			}
		}
		return instance;
	}
	boolean carrierLibraryAvailable;	

	private static boolean getStringFromTelephony(int id, StringBuffer value) {
		boolean ok = true;				
		TelephonyManager tm = (TelephonyManager)CM_App.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		try {
			switch(id) {
			// login MDN
			case 0:
			// login NAI
			case 1:
				if (tm.getLine1Number() != null)
					value.append(tm.getLine1Number());
				else
					value.append("5555550100");
				break;

			// slot NAI
			case 4:
				if (tm.getLine1Number() != null)
					value.append(tm.getLine1Number());
				else
				{
					value.append("5555550100");
				}
				break;

			// NAI passwords
			case 2:
			case 5:
				value.append("NAI_PASSWORD");
				break;

			// NAI domains
			case 3:
			case 6:
				value.append("acmetel.example");
				break;
			// device revision
			case 13:
				value.append(Build.ID);	
				break;
			// MSID
			case 15:
				if (tm.getSubscriberId() != null)
					value.append(tm.getSubscriberId());
				else
					ok = false;
				break;
			// ESN
			case 14:
				ok = false;
				break;
			// carrier
			case 17:
				value.append(tm.getNetworkOperatorName());
				break;
			// MEID
			case 18:
				ok = false;
				break;
			default:
				ok = false;
				DebugLog.logDebug(3,"GetString: unknown id " + id);
				break;
			}
		}
		catch(Exception e) {
			ok = false;
			DebugLog.logDebug(3,"Exception: " + e.getMessage());
		}
		return ok;

	}	
	private static boolean getStringFromCarrierLibrary(int id, int index, StringBuffer value) {	
		boolean ok = false;

		DeviceInfoManager mgr = DeviceInfoManager.getInstance();
		int[] ok_ptr = new int[1];
		try {
			String v;
			switch(id) {
			case 0:
			case 15:
			case 18:
				v = mgr.getValue(id, index, ok_ptr);
				if (ok_ptr[0] != 0 && v != null && v.length() != 0) {
					value.append(v);
					ok = true;
				}
				break;

			// user part of the NAI
			case 1:
			case 4:
				v = mgr.getValue(id, index, ok_ptr);
				if (ok_ptr[0] != 0 && v != null && v.length() != 0) {
					value.append(v == null ? null : v.substring(0, v.indexOf('@')));
					ok = true;
				}
				break;

			case 2:
			case 5:
				v = mgr.getValue(id, index, ok_ptr);
				if (ok_ptr[0] != 0 && v != null && v.length() != 0) {
					value.append("");
					ok = true;
				}
				break;

			// domain part of the NAI
			case 3:
			case 6:
				v = mgr.getValue(id, index, ok_ptr);
				if (ok_ptr[0] != 0 && v != null && v.length() != 0) {
					value.append(v == null ? null : v.substring(v.indexOf('@') + 1));
					ok = true;
				}
				break;

			case 13:
				v = Build.DISPLAY;
				if (v != null && v.length() != 0) {
					value.append(v);
					ok = true;
				}
				else {
					if (v == null)
						DebugLog.logDebug(3,"GetString: Version is null");
					else
						DebugLog.logDebug(3,"GetString: Version is 0 length");
				}
				break;
			case 14:
				v = mgr.getValue(id, index, ok_ptr);
				if (ok_ptr[0] != 0 && v != null && v.length() == 8) {
					value.append(v);
					ok = true;
				}
				else {
					if (v == null)
						DebugLog.logDebug(3,"GetString: Esn is null");
					else
						DebugLog.logDebug(3,"GetString: Esn is not 8 chars");
				}
				break;
			case 16:
				v = mgr.getValue(id, index, ok_ptr);
				if (ok_ptr[0] != 0 && v != null && v.length() == 8) {
					value.append(v.substring(2));
					ok = true;
				}
				else {
					if (v == null)
						DebugLog.logDebug(3,"GetString: Esn is null");
					else
						DebugLog.logDebug(3,"GetString: Esn is not 8 chars");
				}
				break;
			case 17:
				value.append("acmetel");
				ok = true;
				break;
			}
		} catch(Exception e) {
			DebugLog.logDebug(3,"Exception: " + e.getMessage());
			ok = false;
		}
		return ok;
	}

	public static boolean getString(int id, int index, StringBuffer value) {
		boolean ok = false;
		try {
			switch(id) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 22:
			case 23:
				if (!DebugLog.isEmulator() && instance.carrierLibraryAvailable) {
					ok = getStringFromCarrierLibrary (id, index, value);
				}
				else {
					ok = getStringFromTelephony (id, value);
				}
				break;

			// device platform
			case 24:
				value.append("android");
				ok = true;
				break;

			// device model
			case 12:
				value.append(android.os.Build.MODEL.replaceAll(" ", ""));
				ok = true;
				break;

			default:
				DebugLog.logDebug(3,"GetString: unknown id " + id);
				break;
			}
		}
		catch(Exception e) {
			DebugLog.logDebug(3,"Exception: " + e.getMessage());
		}
		return ok;
	}

	public static boolean getValue(int id, int index, int[] value) {
		boolean ok = false;
		if(index != 0 || value == null || value.length == 0) {
			DebugLog.logDebug(3,"GetValue: index != 0 or pnValue == null or pnValue.length == 0");
			return false;
		}
		switch(id) {
			case 31:
				value[0] = 0;
				ok = true;
				break;
		}
		return ok;
	}

	public static String getPhoneNumber() {
		String phone = null;
		Context c = CM_App.getInstance().getApplicationContext();
		TelephonyManager tm = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			phone = tm.getLine1Number();
		}
		catch(Exception e) {
			DebugLog.logError(3, "Exception: " + e.getMessage(), new Object[] {});
			phone = null;
		}
		return phone == null ? "" : phone;
	}
	
	public final void start () {
		if (!DebugLog.isEmulator() && carrierLibraryAvailable) {
			DeviceInfoManager mgr;
			mgr = DeviceInfoManager.getInstance();
			mgr.loadPhoneInfo();
		}
	}
	public final void stop () {
		if (!DebugLog.isEmulator() && carrierLibraryAvailable) {
			DeviceInfoManager mgr;
			mgr = DeviceInfoManager.getInstance();
			mgr.reload();
		}
	}
}
