package com.lanrerex.integration.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrerex.auth.Validation;
import com.lanrerex.runtime.EventDispatcher;
import com.lanrerex.integration.CarrierSupport;
import com.lanrerex.integration.DeviceInfoManager;
import com.lanrerex.integration.DeviceRecordStore;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.sms2.MessageFilter;
import com.lanrerex.sms2.ParamEntry;
import com.lanrerex.sms2.ParamList;
import com.lanrerex.sms2.CmSms;
import com.lanrerex.sms2.SmsService;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

public final class ConfigHost implements MessageFilter, DeviceRecordStore {
	protected static DeviceModel deviceModels[] =
		{new DeviceModel("sdk", 1, 1),
		 new DeviceModel ("HERO200", 2, 2),
		 new DeviceModel ("SPH-M900", 3, 3), 
		 new DeviceModel("PC36100", 4, 2), 
		 new DeviceModel("SPH-M910", 5, 3), 
		 new DeviceModel("SPH-D700", 6, 3),
		 new DeviceModel("PG06100", 7, 2),
		 new DeviceModel("LS670", 8, 4),
		 new DeviceModel("SPH-M920", 9, 3), 
		 new DeviceModel("PG86100", 10, 2), 
		 new DeviceModel("SPH-D600", 11, 3),
		 new DeviceModel("MB855", 12, 5),
		 new DeviceModel("SPH-D710", 13, 3),
		 new DeviceModel("PH44100", 14, 2),
		 new DeviceModel("EVO", 15, 2),
		 new DeviceModel("HTCEVODesign4G", 16, 2),
		 new DeviceModel("HTCEVOV4G", 17, 2),
		 new DeviceModel("SPH-L710", 18, 3),
		 new DeviceModel("SPH-L300", 19, 3),
		 new DeviceModel("C5170", 20, 6),
		 new DeviceModel("N861", 21, 7),
		 new DeviceModel("XT897", 22, 5),
		 new DeviceModel("LG-LS970", 24, 4),
		 new DeviceModel("LG-LS860", 23, 4),
		 new DeviceModel("SPH-M830", 25, 3)
		};
			

	// one preference file per table: 0 = strings, 1 = values, 2 = data
	private static final String PREF_FILES[] = {
		"cmconfigstring", "cmconfigvalue", "cmconfigdata"
	};
	private static CarrierSupport carrierSupport = CarrierSupport.getInstance();
	private static ConfigHost instance = null;
	private Hashtable fieldMappings;
	private ConfigTableGroup tableSet;		
	{
		fieldMappings = null;
		tableSet = null;
	}
	public static ConfigHost getInstance() {
		if(instance == null) {
			instance = new ConfigHost();
			if(instance.tableSet == null) {
				instance.tableSet = ConfigStore.getInstance().tableGroup; // one set of tables, loaded by ConfigStore
			}
			if(instance.fieldMappings == null) {
				// second argument is the table: 0 = string, 1 = value
				instance.fieldMappings = new Hashtable();
				instance.fieldMappings.put("SIM_CONFIG_VALUE_FAKE_SMS_IP", new FieldMapping(instance, 1029, 1));
				instance.fieldMappings.put("SIM_CONFIG_VALUE_FAKE_SMS_PORT", new FieldMapping(instance, 1030, 1));
				instance.fieldMappings.put("SIM_CONFIG_VALUE_FAKE_SMS_PING_TIME", new FieldMapping(instance, 1032, 1));
				instance.fieldMappings.put("INTERNAL_CONFIG_STR_MMS_LOCATOR_URL", new FieldMapping(instance, 4864, 0));
				instance.fieldMappings.put("INTERNAL_CONFIG_STR_MMS_URL_0", new FieldMapping(instance, 4896, 0));
				instance.fieldMappings.put("INTERNAL_CONFIG_STR_MMS_URL_1", new FieldMapping(instance, 4897, 0));
				instance.fieldMappings.put("INTERNAL_CONFIG_STR_MMS_URL_2", new FieldMapping(instance, 4898, 0));
				instance.fieldMappings.put("INTERNAL_CONFIG_STR_MMS_URL_3", new FieldMapping(instance, 4899, 0));
				instance.fieldMappings.put("INTERNAL_CONFIG_STR_REST_LOCATOR_URL", new FieldMapping(instance, 6144, 0));
				instance.fieldMappings.put("INTERNAL_CONFIG_STR_REST_URL_0", new FieldMapping(instance, 6176, 0));
					
				instance.fieldMappings.put("TARGET_CONFIG_STR_LOGIN_NAI", new FieldMapping(instance, 1, 0));
				instance.fieldMappings.put("TARGET_CONFIG_STR_LOGIN_NAI_PW", new FieldMapping(instance, 2, 0));
				instance.fieldMappings.put("TARGET_CONFIG_STR_LOGIN_NAI_DOMAIN", new FieldMapping(instance, 3, 0));
				instance.fieldMappings.put("TARGET_CONFIG_STR_SLOT_NAI", new FieldMapping(instance, 4, 0));
				instance.fieldMappings.put("TARGET_CONFIG_STR_SLOT_NAI_PW", new FieldMapping(instance, 5, 0));
				instance.fieldMappings.put("TARGET_CONFIG_STR_SLOT_NAI_DOMAIN", new FieldMapping(instance, 6, 0));
				
				instance.fieldMappings.put("TARGET_CONFIG_STR_LOGIN_MDN", new FieldMapping(instance, 0, 0));
				instance.fieldMappings.put("TARGET_CONFIG_STR_MSID", new FieldMapping(instance, 15, 0));
				instance.fieldMappings.put("TARGET_CONFIG_STR_MEID", new FieldMapping(instance, 18, 0));
				instance.fieldMappings.put("TARGET_CONFIG_STR_ESN", new FieldMapping(instance, 14, 0));
				instance.fieldMappings.put("SIM_CONFIG_VALUE_ENABLE_FAKE_SMS", new FieldMapping(instance, 1028, 1));
				
				instance.fieldMappings.put("TARGET_CONFIG_STR_DEVICE_MODEL", new FieldMapping(instance, 12, 0));
				instance.fieldMappings.put("TARGET_CONFIG_STR_DEVICE_REVISION", new FieldMapping(instance, 13, 0));
				instance.fieldMappings.put("TARGET_CONFIG_STR_CARRIER", new FieldMapping(instance, 17, 0));
				instance.fieldMappings.put("TARGET_CONFIG_STR_DEVICE_PLATFORM", new FieldMapping(instance, 24, 0));
				instance.fieldMappings.put("INTERNAL_CONFIG_STR_CONFIGURED_BATCH_DELETE_TIMER", new FieldMapping(instance, 14342, 0));
				instance.fieldMappings.put("INTERNAL_CONFIG_STR_BATCH_DELETE_ALARM_TIMER", new FieldMapping(instance, 14343, 0));
				instance.fieldMappings.put("INTERNAL_CONFIG_STR_VNOTES_AUTO_DELETE_ENABLED", new FieldMapping(instance, 14344, 0) );
			}
			
			DeviceInfoManager.getInstance(); // makes sure the device info manager exists
			SmsService.getInstance().addListener(instance);
		}
		return instance;
	}
		
	// returns 0 when the message is not a configuration message, 1 when it was handled
	@Override
	public final int handle(CmSms sms)
	{
		int retval = 0;
		
		if(sms.getAppId().equals("CFG"))
		{
			ParamList list = ParamList.parse(sms.getPayload());
			if(list == null) {
				return 1;
			}
			
	        Enumeration enumeration = list.getEntries().elements();
	        while (enumeration.hasMoreElements()) {

	        	ParamEntry e = (ParamEntry)enumeration.nextElement();
	        	if(e == null)
	        		continue;

	        	switch (e.type) {
		            case 's': {
		                storeValue(e.id, e.index, e.value, true);
		                break;
		            }
		            case 'd': {
		                try {
		                    storeBytes(e.id, e.index, e.value.getBytes("ISO-8859-1"));
		                } catch (UnsupportedEncodingException e1) {
		                    e1.printStackTrace();
		                }
		                break;
		            }
		            case 'v': {
		                setFlag(e.id, e.index, e.altValue, true);
		                break;
		            }
		            default: break;
		        }
		    }
		    retval = 1;
		}
		
		return retval;
	}
	@Override
	public final String queryString(int id) {
		return readValue(id, 0, null, null);
	}
	@Override
	public final int queryInt(int id, int index, int defval) {
		return readInt(id, index, defval);
	}
	@Override
	public final boolean isPresent(int id, int value)		{
		return setFlag(id, 0, value, false);
	}
	@Override
	public final void clear(int id)
	{
        tableSet.getTable(1).removeSection(id);
        SharedPreferences.Editor e = editor(1);
        e.remove(makeKey(id, 0));
        e.commit();
	}
	@Override
	public final void remove(int id)
	{
	        tableSet.getTable(0).removeSection(id);
	        SharedPreferences.Editor e = editor(0);
	        e.remove(makeKey(id, 0));
	        e.commit();
	}
	@Override
	public final boolean store(int id, int index, String value) {
		return storeValue(id, index, value, false);
	}
	public final int getModelType() {
		int type= 0;
		String model = readValue(12, 0, null);
		if (model != null) {
		for (int i = 0; i < deviceModels.length; ++i) {
				if (deviceModels[i].name.compareTo (model) == 0)
				return deviceModels[i].type;
			}
		}
			
		return type;
		}
	public final int getModelRevision(){
		int version= 0;		
		String model = readValue(12, 0, null);
		if (model != null) {
		for (int i = 0; i < deviceModels.length; ++i) {
				if (deviceModels[i].name.compareTo (model) == 0)
				return deviceModels[i].revision;
			}
		}
		
		return version;
		}
	
	public final boolean isFakeSmsEnabled() {
		return readInt(1028, 0, 0) == 1;
	}

	// compares the current MDN and NAI with the last stored ones (ids 1282 and 1283)
	public final void syncMdnAndNai() {
		EventDispatcher dispatcher = EventDispatcher.getInstance();
		String oldMdn = readValue(1282, 0, null);
		String newMdn = readValue(0, 0, "");
		String oldNai = readValue(1283, 0, null);
		String newNai = readValue(1, 0, "");
		boolean mdnChanged = oldMdn != null && newMdn.compareTo(oldMdn) != 0;
		boolean naiChanged = oldNai != null && newNai.compareTo(oldNai) != 0;
			
		if(oldMdn == null && newMdn.length() > 0)
			mdnChanged = true;
		if(oldNai == null && newNai.length() > 0)
			naiChanged = true;
		if(mdnChanged || naiChanged) {
			// 0 = unchanged, 1 = rejected, 2 = accepted
			int mdnResult = mdnChanged ? 
						(Validation.isValidPhone(newMdn) ?
								2 : 1)
						: 0;
			int naiResult = naiChanged ?
							(newNai == null || newNai.length() <= 0 ? 
									1 : 2)
							: 0;
			dispatcher.dispatch(60, null, mdnResult, naiResult);
		}
		if(oldMdn == null || mdnChanged) {
			DebugLog.logDebug(5, "mdn " + (oldMdn != null ? oldMdn : "null") + " -> " + newMdn);
			storeValue(1282, 0, newMdn.toString(), false);
		}
		if(oldNai == null || naiChanged) {
			DebugLog.logDebug(5, "nai " + (oldNai != null ? oldNai : "null") + " -> " + newNai);
			storeValue(1283, 0, newNai.toString(), false);
		}
	}

	public final String getStringValue(int id) {
		return tableSet.getTable(0).getValue(id, 0);	
	}

	@Override
	public final boolean setFlag(int id, int index, int value, boolean notify) {
		tableSet.getTable(1).putValue(id, index, Integer.toString(value));
		SharedPreferences.Editor e = editor(1);
		e.putInt(makeKey(id, index), value);
		e.commit();
		if(notify)
			EventDispatcher.getInstance().dispatch(53, null, 1, (index << 16) | id);
		return true;
	}

	public final boolean storeValue(int id, int index, String value, boolean notify) {	
		tableSet.getTable(0).putValue(id, index, value);
		SharedPreferences.Editor e = editor(0);
		e.putString(makeKey(id, index), value);
		e.commit();
		if(notify)
			EventDispatcher.getInstance().dispatch(53, null, 2, (index << 16) | id);
		return true;
	}
	@Override
	public final String readValue(int id, int index, String defval) {
		return readValue(id, index, defval, null);
	} 
	public final String readValue(int id, int index, String defval, int[] ok_ptr) { 
		if(ok_ptr != null)		
			ok_ptr[0] = 0;
		
		String value = tableSet.getTable(0).getValue(id, index); 
		if(value != null) {
			defval = value;
		}
		else {
			StringBuffer buf = new StringBuffer();
			if(CarrierSupport.getString(id, index, buf)) {
				defval = buf.toString();
			}
			else if(ok_ptr != null)
				ok_ptr[0] = 1;
			
		}
		return defval;
	}
	
	
	private boolean storeBytes(int id, int index, byte[] value) {		
		try {
			tableSet.getTable(2).putValue(id, index, new String(value, "ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		SharedPreferences.Editor e = editor(2);
		e.putString(makeKey(id, index), new String(value));
		e.commit();
		EventDispatcher.getInstance().dispatch(53, null, 3, (index << 16) | id);
		return true;
	}
	
	// utilities
	public static boolean isNonEmpty(String s)
	{
		return (s != null && s.length() > 0);
	}
	public final int readInt(int id, int index, int dflt) {
		String value = tableSet.getTable(1).getValue(id, index);
		if(value != null) {
			try {
				dflt = Integer.parseInt(value);
			}
			catch(NumberFormatException e) {
				DebugLog.logError(5, "NumberFormatException: " + e, new Object[] {});
				dflt = 0;
			}
		}
		else {
			int[] ok_ptr = new int[1];
			if(CarrierSupport.getValue(id, index, ok_ptr)) {
				dflt = ok_ptr[0];
			}
		}
		return dflt;
	}
	/*
	 * The forms that callers use: strings in table 0, ints in table 1, stored without
	 * a change event.
	 */
	public final String getString(int id, int index, String defval) { return readValue(id, index, defval); }
	public final String readString(int id, int index, String defval) { return readValue(id, index, defval); }
	public final String readString(int id, int index, String defval, int[] ok_ptr) { return readValue(id, index, defval, ok_ptr); }
	public final String getString(int id) { return queryString(id); }
	public final String readString(int id) { return queryString(id); }
	public final String getStringSetting(int id) { return queryString(id); }
	public final int getInt(int id, int index, int dflt) { return readInt(id, index, dflt); }
	public final int getIntSetting(int id, int index, int dflt) { return readInt(id, index, dflt); }
	public final int getValue(int id, int index, int dflt) { return readInt(id, index, dflt); }
	public final int readValue(int id, int index, int dflt) { return readInt(id, index, dflt); }
	public final int getIntValue(int id) { return readInt(id, 0, 0); }
	public final boolean setString(int id, int index, String value) { return store(id, index, value); }
	public final boolean writeString(int id, int index, String value) { return store(id, index, value); }
	public final boolean putSetting(int id, int index, String value) { return store(id, index, value); }
	public final boolean writeString(int id, int index, String value, boolean notify) { return storeValue(id, index, value, notify); }
	public final boolean setInt(int id, int value) { return setFlag(id, 0, value, false); }
	public final boolean writeInt(int id, int value) { return setFlag(id, 0, value, false); }
	public final boolean storeInt(int id, int value) { return setFlag(id, 0, value, false); }
	public final boolean setInt(int id, int index, int value, boolean notify) { return setFlag(id, index, value, notify); }
	public final void clearSetting(int id) { remove(id); }
	public final void clearValue(int id) { remove(id); }
	public final void removeKey(int id) { remove(id); }
	public final void clearKey(int id) { clear(id); }
	public final int getDeviceType() { return getModelType(); }
	public final int getDeviceModel() { return getModelType(); }
	public final int getServiceType() { return ConfigStore.getInstance().getServiceType(); }
	public final void finishSetup() { syncMdnAndNai(); }
	public static String getName(int address) { return formatIpv4(address); }
	public static String getDeviceMdn() { return getPhoneNumber(); }
	public static boolean isValidNai(String nai) { return isNonEmpty(nai); }
	public static void init() { startCarrierSupport(); }
	public static void release() { reset(); }
	// Status 400, 403 or 404: the carrier data is read again, as ConfigStore.save() does.
	public static void reload() { stopCarrierSupport(); }
	public static void resetConfig() { stopCarrierSupport(); }
	public static void onRequestRejected() { stopCarrierSupport(); }

	public static String formatIpv4(int address) {	
		return new String(
				((address >>> 24) & 255)
				+ "." +
				((address >>> 16) & 255)
				+ "." + 
				((address >>> 8) & 255)
				+ "." + 
				(address & 255)
			);
	}
	public static String getPhoneNumber() {
		return CarrierSupport.getPhoneNumber();
	}
	public static void startCarrierSupport()
	{
		carrierSupport.start();
	}
	public static void stopCarrierSupport()
	{
		carrierSupport.stop();
	}
	public static void reset()
	{		
		instance = null;
	}
	private static SharedPreferences.Editor editor(int type) {
		Context context = CM_App.getInstance().getApplicationContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILES[type], 0);
		return sharedPreferences.edit();
	}
	private static String makeKey(int id, int index) {
		return new String(Integer.toString(id) + "_" + Integer.toString(index));
	}
	private static int parseTableId(String key) {
		int k = -1;
		try {
			String temp = key.substring(0, key.indexOf('_'));
			try {
				k = Integer.parseInt(temp);
			}
			catch(NumberFormatException e) {
				DebugLog.logError(5, "NumberFormatException: " + e, new Object[] {});
			}
		}
		catch(IndexOutOfBoundsException e) {
			DebugLog.logError(5, "NumberFormatException: " + e, new Object[] {});
		}	
		return k;
	}
	private static int parseFieldId(String key) {
		int k = -1;
		try {
			String temp = key.substring(key.indexOf('_') + 1, key.length());
			try {
				k = Integer.parseInt(temp);
			}
			catch(NumberFormatException e) {
				DebugLog.logError(5, "NumberFormatException: " + e, new Object[] {});
			}
		}
		catch(IndexOutOfBoundsException e) {
			DebugLog.logError(5, "NumberFormatException: " + e, new Object[] {});
		}	
		return k;
	}
}
