package com.lanrerex.integration.config;

import android.content.SharedPreferences;

import com.lanrerex.config.ConfigDocument;
import com.lanrerex.config.ConfigEntry;
import com.lanrerex.config.ConfigRegistry;
import com.lanrerex.config.ConfigRequest;
import com.lanrerex.config.ConfigService;
import com.lanrerex.core.EventManager;
import com.lanrerex.integration.CarrierInfo;
import com.lanrerex.integration.ValueStore;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.util.InputValidator;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

/**
 * The ConfigStore implementation.
 */
public final class ConfigStore implements ConfigService, ValueStore
{
    /**
     * Device-to-carrier table.
     */
    protected static DeviceProfile[] DEVICE_PROFILES = {
        // The sdk model is used by the emulator.
        new DeviceProfile("sdk", 1, 1, "sprint"),
        new DeviceProfile("HERO200", 2, 2, "sprint"),
        new DeviceProfile("SPH-M900", 3, 3, "sprint"),
        new DeviceProfile("PC36100", 4, 2, "sprint"),
        new DeviceProfile("SPH-M910", 5, 3, "sprint"),
        new DeviceProfile("SPH-D700", 6, 3, "sprint"),
        new DeviceProfile("PG06100", 7, 2, "sprint"),
        new DeviceProfile("LS670", 8, 4, "sprint"),
        new DeviceProfile("SPH-M920", 9, 3, "sprint"),
        new DeviceProfile("PG86100", 10, 2, "sprint"),
        new DeviceProfile("SPH-D600", 11, 3, "sprint"),
        new DeviceProfile("MB855", 12, 5, "sprint"),
        new DeviceProfile("SPH-D710", 13, 3, "sprint"),
        new DeviceProfile("PH44100", 14, 2, "sprint"),
        new DeviceProfile("EVO", 15, 2, "sprint"),
        new DeviceProfile("HTCEVODesign4G", 16, 2, "boost"),
        new DeviceProfile("HTCEVOV4G", 17, 2, "virgin"),
        new DeviceProfile("SPH-L710", 18, 3, "sprint"),
        new DeviceProfile("SPH-L300", 19, 3, "sprint"),
        new DeviceProfile("C5170", 20, 6, "boost"),
        new DeviceProfile("N861", 21, 7, "boost"),
        new DeviceProfile("XT897", 22, 5, "sprint"),
        new DeviceProfile("LG-LS970", 24, 4, "sprint"),
        new DeviceProfile("LG-LS860", 23, 4, "sprint"),
        new DeviceProfile("SPH-M830", 25, 3, "boost"),
        new DeviceProfile("SPH-D710BST", 26, 3, "boost"),
        new DeviceProfile("LG-LG730", 27, 4, "boost"),
        new DeviceProfile("N9500", 28, 7, "sprint"),
        new DeviceProfile("C5155", 29, 6, "sprint"),
        new DeviceProfile("LG-LS840", 30, 4, "sprint"),
        new DeviceProfile("N9100", 31, 7, "sprint"),
        new DeviceProfile("SPH-D710VMUB", 32, 3, "virgin"),
        new DeviceProfile("Event", 33, 6, "virgin"),
        new DeviceProfile("SPH-L900", 34, 3, "sprint"),
        new DeviceProfile("C5120", 35, 6, "boost"),
        new DeviceProfile("C525c", 36, 2, "boost")
    };
    
    /**
     * Carrier descriptor table.
     */
    protected static CarrierProfile[] CARRIER_PROFILES = {
        new CarrierProfile("sprint", 2),
        new CarrierProfile("boost", 4),
        new CarrierProfile("virgin", 5)
    };

    /**
     * The backend.
     */
    private static CarrierInfo backend = CarrierInfo.getInstance();
    
    /**
     * The single instance of this class.
     */
    private static ConfigStore instance = null;

    /**
     * Maps element names of configuration.xml to config slots.
     */
    private Hashtable slotDescriptors = null;

    /**
     * The multi-table store.
     */
    ConfigTableGroup tableGroup = null;
    
    /**
     * Preference file mapping for types.
     */
    private final static String[] PREF_FILE_NAMES = { "cmconfigstring", "cmconfigvalue", "cmconfigdata" };

    /**
     * Get an editor for the preference file used to store the values of a
     * specified type.
     * @param type 0 for strings, 1 for values, 2 for data.
     * @return an editor for that preference file.
     */
    private static SharedPreferences.Editor getEditor(final int type) {
    	return CM_App.getInstance().getApplicationContext().getSharedPreferences(PREF_FILE_NAMES[type], 0).edit();
    }

    /**
     * Tell if this String is non-null and non-empty.
     * @param s a String.
     * @return true is non-null and non-empty, false otherwise.
     */
    public static boolean isNonEmpty(final String s) {
    	return (s == null) ? false : s.length() > 0;
    }

    /**
     * Intersperse two values to form a DB key.
     * @param section
     * @param extra
     * @return
     */
    private static String makeKey(final int section, final int extra) {
    	return new String(Integer.toString(section) + '_' + Integer.toString(extra));
    }
    
    /**
     * Extract the value after an underscore, e.g. "0_1" would return 1.
     * @param key
     * @return the parsed index, or -1 otherwise.
     */
    private static int parseKeyIndex(String key) {
    	int keyIndex = -1;
    	try {
    		int underscorePos = key.indexOf('_');
    		String s = key.substring(underscorePos + 1, key.length());
    		try {
    			keyIndex = Integer.parseInt(s);
    		} catch (NumberFormatException e) {
    			Logger.logError(5, "NumberFormatException: " + e);
    		}
    	} catch (IndexOutOfBoundsException e) {
    		Logger.logError(5, "NumberFormatException: " + e);
    	}
    	return keyIndex;
    }
    
    /**
     * Extract the value before an underscore, e.g. "0_1" would return 0.
     * @param key
     * @return the parsed index, or -1 otherwise.
     */
    private static int parseSectionIndex(String key) {
    	int sectionIndex = -1;
    	try {
    		int underscorePos = key.indexOf('_');
    		String s = key.substring(0, underscorePos);
    		try {
    			sectionIndex = Integer.parseInt(s);
    		} catch (NumberFormatException e) {
    			Logger.logError(5, "NumberFormatException: " + e);
    		}
    	} catch (IndexOutOfBoundsException e) {
    		Logger.logError(5, "NumberFormatException: " + e);
    	}
    	return sectionIndex;
    }
    
	/**
	 * Store data for a given section in the data table and its preference
	 * file, then queue a change event.
	 * @param section
	 * @param index
	 * @param data
	 */
	private boolean storeRaw(final int section, final int index, byte[] data) {
		try {
			tableGroup.getTable(2).putValue(section, index, new String(data, "ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final SharedPreferences.Editor editor = getEditor(2);
		editor.putString(makeKey(section, index), new String(data));
		editor.commit();
		EventManager.getInstance().queueEvent(53, null, 3, (index << 16) | section);
		return true;
	}
	
    /**
     * Format a number as xx.xx.xx.xx
     * @param val the int to unpack.
     * @return xx.xx.xx.xx where the last xx is the low byte of val.
     */
    public static String ipToString(final int val) {
        final int a = (val >>> 24) & 0xff;
        final int b = (val >>> 16) & 0xff;
        final int c = (val >>> 8) & 0xff;
        final int d = val & 0xff;
        return new String(a + "." + b + "." + c + "." + d);
    }

	/**
	 * Return the string reported by the backend.
	 * @return the backend's string.
	 */
	public static String getBackendVersion() {
		return backend.getPhoneNumber();
	}

	/**
	 * Look up and return the carrier for the currently configured phone model,
	 * or null if there is no model.
	 * @return the string carrier or null.
	 */
	public static String getCarrier() {
		String model = getInstance().replaceString(12, 0, null);
		if (model != null) {
			for (int idx = 0; idx < DEVICE_PROFILES.length; idx++) {
				if (DEVICE_PROFILES[idx].model.compareTo(model) == 0) {
					return DEVICE_PROFILES[idx].carrier;
				}
			}
		}
		return null;
	}

    /**
     * Get the instance of this class, creating it if necessary.
     * @return a ConfigStore.
     */
    public static ConfigStore getInstance() {
        if (instance == null) {
            instance = new ConfigStore();
            if (instance.tableGroup == null) {
                instance.tableGroup = new ConfigTableGroup(instance);
            }
            if (instance.slotDescriptors == null) {
                instance.slotDescriptors = new Hashtable();
                instance.slotDescriptors.put("SIM_CONFIG_VALUE_FAKE_SMS_IP", new ConfigSlot(instance, 1029, 1));
                instance.slotDescriptors.put("SIM_CONFIG_VALUE_FAKE_SMS_PORT", new ConfigSlot(instance, 1030, 1));
                instance.slotDescriptors.put("SIM_CONFIG_VALUE_FAKE_SMS_PING_TIME", new ConfigSlot(instance, 1032, 1));
                instance.slotDescriptors.put("INTERNAL_CONFIG_STR_MMS_LOCATOR_URL", new ConfigSlot(instance, 4864, 0));
                instance.slotDescriptors.put("INTERNAL_CONFIG_STR_MMS_URL_0", new ConfigSlot(instance, 4896, 0));
                instance.slotDescriptors.put("INTERNAL_CONFIG_STR_MMS_URL_1", new ConfigSlot(instance, 4897, 0));
                instance.slotDescriptors.put("INTERNAL_CONFIG_STR_MMS_URL_2", new ConfigSlot(instance, 4898, 0));
                instance.slotDescriptors.put("INTERNAL_CONFIG_STR_MMS_URL_3", new ConfigSlot(instance, 4899, 0));
                instance.slotDescriptors.put("INTERNAL_CONFIG_STR_REST_LOCATOR_URL", new ConfigSlot(instance, 6144, 0));
                instance.slotDescriptors.put("INTERNAL_CONFIG_STR_REST_URL_0", new ConfigSlot(instance, 6176, 0));
                instance.slotDescriptors.put("INTERNAL_CONFIG_STR_VMS_DIAL_NUMBER", new ConfigSlot(instance, 263, 0));
                instance.slotDescriptors.put("TARGET_CONFIG_STR_LOGIN_NAI", new ConfigSlot(instance, 1, 0));
                instance.slotDescriptors.put("TARGET_CONFIG_STR_LOGIN_NAI_PW", new ConfigSlot(instance, 2, 0));
                instance.slotDescriptors.put("TARGET_CONFIG_STR_LOGIN_NAI_DOMAIN", new ConfigSlot(instance, 3, 0));
                instance.slotDescriptors.put("TARGET_CONFIG_STR_SLOT_NAI", new ConfigSlot(instance, 4, 0));
                instance.slotDescriptors.put("TARGET_CONFIG_STR_SLOT_NAI_PW", new ConfigSlot(instance, 5, 0));
                instance.slotDescriptors.put("TARGET_CONFIG_STR_SLOT_NAI_DOMAIN", new ConfigSlot(instance, 6, 0));
                instance.slotDescriptors.put("TARGET_CONFIG_STR_LOGIN_MDN", new ConfigSlot(instance, 0, 0));
                instance.slotDescriptors.put("TARGET_CONFIG_STR_MSID", new ConfigSlot(instance, 15, 0));
                instance.slotDescriptors.put("TARGET_CONFIG_STR_MEID", new ConfigSlot(instance, 18, 0));
                instance.slotDescriptors.put("TARGET_CONFIG_STR_ESN", new ConfigSlot(instance, 14, 0));
                instance.slotDescriptors.put("SIM_CONFIG_VALUE_ENABLE_FAKE_SMS", new ConfigSlot(instance, 1028, 1));
                instance.slotDescriptors.put("TARGET_CONFIG_STR_DEVICE_MODEL", new ConfigSlot(instance, 12, 0));
                instance.slotDescriptors.put("TARGET_CONFIG_STR_DEVICE_REVISION", new ConfigSlot(instance, 13, 0));
                instance.slotDescriptors.put("TARGET_CONFIG_STR_CARRIER", new ConfigSlot(instance, 17, 0));
                instance.slotDescriptors.put("TARGET_CONFIG_STR_DEVICE_PLATFORM", new ConfigSlot(instance, 24, 0));
                instance.slotDescriptors.put("INTERNAL_CONFIG_STR_CONFIGURED_BATCH_DELETE_TIMER", new ConfigSlot(instance, 14342, 0));
                instance.slotDescriptors.put("INTERNAL_CONFIG_STR_BATCH_DELETE_ALARM_TIMER", new ConfigSlot(instance, 14343, 0));
                instance.slotDescriptors.put("INTERNAL_CONFIG_STR_VNOTES_AUTO_DELETE_ENABLED", new ConfigSlot(instance, 14344, 0));
                instance.slotDescriptors.put("INTERNAL_CONFIG_VALUE_CACHED_UPGRADE_TIME_LIMIT", new ConfigSlot(instance, 1043, 1));
                instance.slotDescriptors.put("INTERNAL_CONFIG_STR_HANDSET_RESET_ALARM_TIMER", new ConfigSlot(instance, 14350, 0));
            }
            
            // Load configuration.
            final ConfigLoader configLoader = new ConfigLoader(instance);
            configLoader.load(instance.slotDescriptors);

            final ConfigTableGroup loadedConfig = configLoader.getConfig();
            
            for (int type = 0; type < 3; ++type) {
            	final Map<String, ?> entries = CM_App.getInstance().getApplicationContext().getSharedPreferences(PREF_FILE_NAMES[type], 0).getAll();
            	final Object[] keys = entries.keySet().toArray();
            	final Object[] values = entries.values().toArray();
            	for (int index = 0; index < keys.length; ++index) {
            		final String key = (String)keys[index];
            		final int section = parseSectionIndex(key);
            		final int extra = parseKeyIndex(key);
            		if (section >= 0 && extra >= 0) {
            			if (values[index] instanceof Integer) {
           					final Integer iObj = (Integer)values[index];
           					instance.tableGroup.getTable(type).putValue(section, extra, iObj.toString());
            			} else if (values[index] instanceof String) {
        					instance.tableGroup.getTable(type).putValue(section, extra, (String)values[index]);
            			}
            		}
            	}
            }

            // If there was some config loaded from the file, merge it into the pool.
            if (loadedConfig != null) {
                for (int type = 0; type < 3; ++type) {
                    instance.tableGroup.getTable(type).mergeFrom(loadedConfig.getTable(type));
                }
            }

            // Register the service as config service.
            ConfigRegistry.getInstance().register(instance);

        }

        return instance;
    }

	/**
	 * Drop the instance so that the next getInstance() call rebuilds it.
	 */
	public static void reset2() {
		instance = null;
	}

	/**
	 * Read an int.
	 * @param section
	 * @param defaultValue
	 * @return
	 */
	private int readInt2(final int section, final int extra, final int defaultValue) {
		String value = tableGroup.getTable(1).getValue(section, extra);
		int ret = 0;
		if (value != null) {
			try {
				ret = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				Logger.logError(5, "NumberFormatException: " + e);
			}
		} else {
			int[] valOut = new int[1];
			if (backend.getValue(section, extra, valOut)) {
				ret = valOut[0];
			} else {
				ret = defaultValue;
			}
		}
		return ret;
	}

	/**
	 * Call the backend's onStart().
	 */
	public static void reload() {
		backend.onStart();
	}
	
	/**
	 * Call the backend's onStop().
	 */
	public static void save() {
		backend.onStop();
	}
	
    /**
     * {@inheritDoc}
     */
	@Override
	public final int applyRequest(final ConfigRequest configRequest) {
        if (configRequest.getType().equals("CFG")) {
            final ConfigDocument doc = ConfigDocument.parse(configRequest.getPayload());
            if (doc == null) {
                return 1;
            }

            final Enumeration elems = doc.getEntries().elements();
            while (elems.hasMoreElements()) {
                final ConfigEntry change = (ConfigEntry) elems.nextElement();

                if (change == null) {
                    continue;
                }

                switch (change.type) {
                	case 'd': {
                		try {
							storeRaw(change.modifiedSection, change.modifiedIdx, change.data.getBytes("ISO-8859-1"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
                	}
                	break;

                    case 's': {
                        setString(change.modifiedSection, change.modifiedIdx, change.data, true);
                    }
                    break;

                    case 'v': {
                        setFlag(change.modifiedSection, change.modifiedIdx, change.value, true);
                    }
                    break;
                    
                    default:
                        break;
                }
            }

            // We processed the request
            return 1;

        }

        // We did not process the request
        return 0;
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int readInt(final int section, final int extra, final int defaultValue) {
		return readInt2(section, extra, defaultValue);
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public final String readString(final int section) {
		return replaceString(section, 0, null);
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public final String replaceString(final int section, final int extra, final String defaultString) {
        return getString(section, extra, defaultString, null);
    }

    /**
     * Read a string from the local table, falling back to the backend and
     * then to the default.
     * @param fetchErr if not null, [0] is set to 1 when neither the table nor
     *        the backend had the string, 0 otherwise.
     * @return the string found, or defaultString.
     */
    public final String getString(final int section, final int extra, final String defaultString, int[] fetchErr) {
        String ret = null;
        if (fetchErr != null) {
            fetchErr[0] = 0;
        }

        ret = tableGroup.getTable(0).getValue(section, extra);

        if (ret == null) {
            ret = defaultString;

            // Try the backend.
            StringBuffer sb = new StringBuffer();
            if (backend.getString(section, extra, sb)) {
                ret = sb.toString();
            } else if (fetchErr != null) {
                fetchErr[0] = 1;
            }

        }

        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void reset() {
        backend.onPause();
    }

    /**
     * Store a string in the string table and its preference file, optionally
     * queueing a change event.
     * @return true.
     */
    public final boolean setString(final int section, final int extra, final String value, final boolean notify) {
    	tableGroup.getTable(0).putValue(section, extra, value);
    	final SharedPreferences.Editor editor = getEditor(0);
		editor.putString(makeKey(section, extra), value);
    	editor.commit();
    	if (notify) {
    		EventManager.getInstance().queueEvent(53, null, 2, (extra << 16) | section);
    	}
    	return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void remove(final int section) {
		tableGroup.getTable(0).removeSection(section);
		final SharedPreferences.Editor editor = getEditor(0);
		editor.remove(makeKey(section, 0));
		editor.commit();
	}
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean storeString(final int section, final int extra, final String value) {
    	return setString(section, extra, value, false);
    }
    
	/*
	 * The short forms that callers use: strings in table 0, ints in table 1, stored without
	 * a change event.
	 */
	public final String getString(final int section, final int extra, final String defaultString) { return replaceString(section, extra, defaultString); }
	public final String readString(final int section, final int extra, final String defaultString) { return replaceString(section, extra, defaultString); }
	public final boolean setString(final int section, final int extra, final String value) { return setString(section, extra, value, false); }
	public final int getInt(final int section, final int extra, final int defaultValue) { return readInt2(section, extra, defaultValue); }
	public final boolean setInt(final int section, final int value) { return setFlag(section, 0, value, false); }
	public final boolean writeInt(final int section, final int value) { return setFlag(section, 0, value, false); }
	public final boolean markReset(final int section, final int value) { return setFlag(section, 0, value, false); }
	public final void remove(final int section, final int extra) { remove(section); }
	public final void clearString(final int section) { remove(section); }
	public final void removeString(final int section) { remove(section); }
	public final void clearInt(final int section) { clearType(section); }
	public final void removeInt(final int section) { clearType(section); }
	public final void clearSlot(final int section) { clearType(section); }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean setFlag(final int section, final int extra, final int flag, final boolean notify) {
        tableGroup.getTable(1).putValue(section, extra, Integer.toString(flag));
        final SharedPreferences.Editor editor = getEditor(1);
        editor.putInt(makeKey(section, extra), flag);
    	editor.commit();
    	if (notify) {
    		EventManager.getInstance().queueEvent(53, null, 1, (extra << 16) | section);
    	}
        return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean hasFlag(final int section, final int flag) {
        return setFlag(section, 0, flag, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void clearType(final int type) {
		tableGroup.getTable(1).removeSection(type);
		final SharedPreferences.Editor editor = getEditor(1);
		editor.remove(makeKey(type, 0));
		editor.commit();
	}

	/**
	 * Look up and return the tier of the device for the currently configured
	 * phone model, or 0 if there is no model.
	 * @return the int tier or 0.
	 */
	public final int getDeviceTier() {
		String model = replaceString(12, 0, null);
		if (model != null) {
			for (int idx = 0; idx < DEVICE_PROFILES.length; idx++) {
				if (DEVICE_PROFILES[idx].model.compareTo(model) == 0) {
					return DEVICE_PROFILES[idx].tier;
				}
			}
		}
		return 0;
	}

	/**
	 * Return the string held in the local string table for a section at
	 * index 0, without asking the backend.
	 * @param section the section.
	 * @return the string or null.
	 */
	public final String getRawString(final int section) {
		return tableGroup.getTable(0).getValue(section, 0);
	}

	/**
	 * Look up and return the tier of the carrier of the currently configured
	 * phone model, or 0 if there is none.
	 * @return the int tier or 0.
	 */
	public final int getServiceType() {
		String carrier = getCarrier();
		if (carrier != null) {
			for (int idx = 0; idx < CARRIER_PROFILES.length; idx++) {
				if (CARRIER_PROFILES[idx].carrierName.compareTo(carrier) == 0) {
					return CARRIER_PROFILES[idx].tier;
				}
			}
		}
		return 0;
	}

	/**
	 * Look up and return the generation of the device for the currently
	 * configured phone model, or 0 if there is no model.
	 * @return the int generation or 0.
	 */
	public final int getDeviceGeneration() {
		String model = replaceString(12, 0, null);
		if (model != null) {
			for (int idx = 0; idx < DEVICE_PROFILES.length; idx++) {
				if (DEVICE_PROFILES[idx].model.compareTo(model) == 0) {
					return DEVICE_PROFILES[idx].generation;
				}
			}
		}
		return 0;
	}

	/**
	 * Tell whether the fake SMS value is set to 1.
	 * @return true if enabled, false otherwise.
	 */
	public final boolean isFakeSmsEnabled() {
		return readInt2(1028, 0, 0) == 1;
	}

	/**
	 * Compare the stored MDN and NAI with the current ones, queue an event
	 * if either changed and store the current values.
	 */
	public final void syncIdentifiers() {
		final EventManager eventMgr = EventManager.getInstance();
		
		// Cache the stored and the current values of the identifiers.
		final String msid = replaceString(1282, 0, null);
		final String msidNew = replaceString(0, 0, "");
		final String uuid = replaceString(1283, 0, null);
		final String uuidNew = replaceString(1, 0, "");
		
		// Identifier change logic.
		boolean msidChanged = false;
		boolean uuidChanged = false;
		// MSID: existing is different from new.
		if (null != msid && 0 != msidNew.compareTo(msid))
			msidChanged = true;
		// UUID: existing is different from new.
		if (null != uuid && 0 != uuidNew.compareTo(uuid))
			uuidChanged = true;
		// MSID: previous null, new non-empty.
		if (null == msid && isNonEmpty(msidNew))
			msidChanged = true;
		// UUID: previous null, new non-empty.
		if (null == uuid && isNonEmpty(uuidNew))
			uuidChanged = true;
		if (msidChanged || uuidChanged) {
			int newMsid = 0;
			if (msidChanged) {
				newMsid = InputValidator.isValidPhone(msidNew)
						? 2 : 1;
			}
			eventMgr.queueEvent(60, null, newMsid,
					uuidChanged ? isNonEmpty(uuidNew)
							? 2 : 1
							: 0);
		}

		// Was this an initial set of identifiers, or is this a modified set of identifiers?
		if (msid == null || msidChanged) {
			Logger.logDebug(5, "mdn " + (msid != null ? msid : "null") + " -> " + msidNew);
			setString(1282, 0, msidNew.toString(), false);
		}
		if (uuid == null || uuidChanged) {
			Logger.logDebug(5, "nai " + (uuid != null ? uuid : "null") + " -> " + uuidNew);
			setString(1283, 0, uuidNew.toString(), false);
		}
	}
}
