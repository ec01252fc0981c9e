package com.lanrerex.integration;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lanrerex.auth.Validation;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.app.IntentHandler;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.config.PhoneInfoEntry;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.network.NetworkStateMonitor;
import com.sprint.internal.SystemProperties;

import java.util.Hashtable;

/**
 * 
 * This class contains the implementation for device information manager.
 */
public final class DeviceInfoManager implements IntentHandler
{

	/**
	 * 
	 * The device information manager singleton instance.
	 */
	private static DeviceInfoManager instance = null;

	/**
	 * Flag, indicating that network info is loaded successfully.
	 */
	public boolean loaded = false;

	/**
	 * The device info storage cache.
	 */
	private Hashtable cache = null;

	/**
	 * the lock used to partially serialized access to the info storage cache.
	 */
	private Object lock = new Object();

	/**
	 * 
	 * Constructor.
	 */
	private DeviceInfoManager()
	{
	}

	/**
	 * 
	 * Gets the device information manager singleton instance.
	 * 
	 * @return the device information manager singleton instance.
	 */
	public static DeviceInfoManager getInstance()
	{
		// Lazy creation without synchronisation; two threads calling this first could each build
		// and load an instance.
		if (instance == null)
		{
			instance = new DeviceInfoManager();
			// The stored identifiers are loaded into the cache when the singleton is created.
			instance.loadIdentifiers();
		}

		return instance;
	}

	/**
	 * 
	 * The method, which stores single info value in the storage cache.
	 * 
	 * @param key key of the value, which needs to be stored.
	 * @param subkey subkey of the value, which needs to be stored.
	 * @param value the value to store.
	 */
	private void storeValue(int key, int subkey, String value)
	{
		final Integer hash = new Integer(key);
		// Each key holds one PhoneInfoEntry with values per subkey; a new entry is created only
		// for a new key.
		PhoneInfoEntry entry = (PhoneInfoEntry) cache.get(hash);
		if (entry == null)
		{
			entry = new PhoneInfoEntry();
			entry.setValue(subkey, value);
			cache.put(hash, entry);
		}
		else
		{
			entry.setValue(subkey, value);
		}
	}

	/**
	 * 
	 * Performs loading of the phone id's from the storage.
	 */
	private void loadIdentifiers()
	{
		synchronized (lock)
		{
			cache = null;
			// Clearing loaded forces the next loadPhoneInfo call to read the phone properties
			// again.
			loaded = false;
			cache = new Hashtable();

			final ConfigHost host = ConfigHost.getInstance();

			final int[] mobileStat = new int[1];
			final int[] operatorStat = new int[1];
			final int[] fatherStat = new int[1];
			final int[] uuidStat = new int[1];
			final int[] regionStat = new int[1];
			final int[] serviceLevelStat = new int[1];

			// Each status slot is set by readString; only a status of 0 lets the value into the
			// cache.
			final String mobile = host.readString(256, 0, null, mobileStat);
			final String operator = host.readString(257, 0, null, operatorStat);

			final String father = host.readString(258, 0, null, fatherStat);
			final String uuid = host.readString(259, 0, null, uuidStat);

			final String region = host.readString(261, 0, null, regionStat);
			// The service level is read with subkey 1, unlike the other identifiers, which use
			// subkey 0.
			final String serviceLevel = host.readString(260, 1, null, serviceLevelStat);

			// store read values in the cache
			synchronized (lock)
			{
				if (mobileStat[0] == 0)
					storeValue(256, 0, mobile);

				if (operatorStat[0] == 0)
					storeValue(257, 0, operator);

				if (fatherStat[0] == 0)
					storeValue(258, 0, father);

				if (uuidStat[0] == 0)
					storeValue(259, 0, uuid);

				if (regionStat[0] == 0)
					storeValue(261, 0, region);

				if (serviceLevelStat[0] == 0)
					storeValue(260, 1, serviceLevel);
			}
		}
	}

	/**
	 * Gets a cached device info value.
	 * 
	 * @param parameter the requested parameter.
	 * @param service the subkey of the value.
	 * @param loaded receives 1 if the value was found in the cache, 0
	 * otherwise.
	 * @return the cached value, or <code>null</code> if not available.
	 */
	public final String getValue(int parameter, int service, final int[] loaded)
	{
		String result = null;
		// The flag is reset first, so an unknown parameter or an uncached key reports 0 with a
		// null result.
		loaded[0] = 0;
		synchronized (lock)
		{
			final int[] info = new int[1];
			boolean operate = true;

			// determine whether parameter value should be retrieved
			switch (parameter)
			{
				case 0:
				{
					info[0] = 256;
					break;
				}

				case 1:
				case 2:
				case 3:
				{
					info[0] = 261;
					break;
				}

				case 4:
				case 5:
				case 6:
				{
					info[0] = 260;
					break;
				}

				case 14:
				case 16:
				{
					info[0] = 257;
					break;
				}

				case 15:
				{
					info[0] = 259;
					break;
				}

				case 18:
				{
					info[0] = 258;
					break;
				}

				// Unlisted parameter codes are not looked up at all.
				default:
				{
					operate = false;
					break;
				}
			}

			// retrieve the parameter from cache, if operation is permitted
			if (operate)
			{
				final Integer hash = new Integer(info[0]);
				if (cache.containsKey(hash))
				{
					// Reports loaded as 1 even when the entry has no value for this subkey.
					result = ((PhoneInfoEntry) cache.get(hash)).getValue(service);
					loaded[0] = 1;
				}
			}
		}

		return result;
	}

	/**
	 * Accepts unhandled intents.
	 * 
	 * @param intent events delivered from the system.
	 * @return <code>true</code> if the event was consumed, <code>false</code>
	 * otherwise.
	 */
	@Override
	public final boolean accept(final Intent intent)
	{
		boolean handled = false;
		final String action = intent.getAction();

		if ("com.lanrerex.app.vnotes.AIRPLANE_MODE".equals(action)) //$NON-NLS-1$
		{
			// Reloads when airplane mode is reported off and the info is not loaded yet; this
			// intent is not consumed.
			if ((intent.getBooleanExtra("Data2", false) == false) && (loaded == false)) //$NON-NLS-1$
			{
				loadPhoneInfo();
			}
		}
		else if ("com.lanrerex.app.vnotes.PHONE_CALL_STATE".equals(action)) //$NON-NLS-1$
		{
			// A missing Data2 extra defaults to idle, which also triggers a reload.
			if ((intent.getIntExtra("Data2", TelephonyManager.CALL_STATE_IDLE) == TelephonyManager.CALL_STATE_IDLE) && (loaded == false)) //$NON-NLS-1$
			{
				loadPhoneInfo();
			}
		}
		else if ("com.lanrerex.app.vnotes.OMADM_PARAM_CHANGED".equals(action)) //$NON-NLS-1$
		{
			// Identifiers are reloaded first because that resets loaded, which lets loadPhoneInfo
			// run again.
			loadIdentifiers();
			loadPhoneInfo();

			handled = true;
		}

		return handled;
	}

	/**
	 * Loads the phone information.
	 */
	public final void loadPhoneInfo()
	{
		boolean change = false;

		if (loaded == false)
		{
			final Context context = CM_App.getInstance().getApplicationContext();

			if (context != null)
			{
				final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

				boolean stateCheck = true;

				// stateCheck stays true, blocking the load, unless airplane mode is off and the
				// phone is idle.
				try
				{
					// only load when not in airplane mode and not in a call
					if (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON) == 0 && telephony.getCallState() == TelephonyManager.CALL_STATE_IDLE)
					{
						stateCheck = false;
					}
				}
				catch (Settings.SettingNotFoundException ex)
				{
					// A missing airplane mode setting is treated as off, so loading proceeds
					// regardless of the call state.
					stateCheck = false;
				}

				change = stateCheck;
			}
			else
			{
				// Without a context nothing is loaded and loaded stays false.
				change = true;
			}

			if (change == false)
			{
				final Context appContext = CM_App.getInstance().getApplicationContext();
				final ConfigHost host = ConfigHost.getInstance();

				try
				{
					final SystemProperties properties = new SystemProperties(appContext);

					// Get the ESN
					final String esn = properties.getString(3);
					final String imeisv = properties.getString(30);
					final String imei = properties.getString(35);
					final String subid = properties.getString(2);

					// Get the Phone Number
					final String mdn = properties.getString(1);

					// Check the Esn is 8 chars and mdn is valid
					if ((esn != null) && (esn.length() == 8) && (mdn != null) && Validation.isValidPhone(mdn))
					{
						DebugLog.logDebug(3, "ESN=" + esn); //$NON-NLS-1$
						DebugLog.logDebug(3, "MDN=" + mdn); //$NON-NLS-1$

						host.writeString(257, 0, esn);
						host.writeString(256, 0, mdn);
						host.writeString(258, 0, imeisv);
						host.writeString(259, 0, imei);
						host.writeString(261, 0, subid);
						// The subscriber id is written under both 261 and 260, with subkeys 0 and
						// 1.
						host.writeString(260, 1, subid);

						synchronized (lock)
						{
							// store read values in the cache
							storeValue(257, 0, esn);
							storeValue(256, 0, mdn);
							storeValue(258, 0, imeisv);
							storeValue(259, 0, imei);
							storeValue(261, 0, subid);
							storeValue(260, 1, subid);
						}

						// succeeded
						loaded = true;
					}
					else
					{
						if (DebugLog.isEmulator() == false)
						{
							// log errors
							if (esn == null)
							{
								DebugLog.logDebug(3, "GetString: Esn is null"); //$NON-NLS-1$
							}
							else
							{
								DebugLog.logDebug(3, "GetString: Esn is not 8 chars " + esn); //$NON-NLS-1$
							}

							if (mdn == null)
							{
								DebugLog.logDebug(3, "GetString: Mdn is null"); //$NON-NLS-1$
							}
							else
							{
								DebugLog.logDebug(3, "GetString: Mdn is not phone number " + mdn); //$NON-NLS-1$
							}
						}
						else
						{
							// On an emulator the load counts as done even without valid
							// identifiers, so it is not retried.
							loaded = true;
						}
					}
				}
				catch (final Exception e)
				{
					DebugLog.logDebug(3, "Exception: " + e.getMessage()); //$NON-NLS-1$
				}
			}

			try
			{
				// register or deregister network state monitoring
				if (loaded)
				{
					NetworkStateMonitor.getInstance().removeListener(6, this);
					ConfigHost.getInstance().finishSetup();
				}
				else
				{
					NetworkStateMonitor.getInstance().addListener(6, this);
				}

			}
			catch (Exception ex)
			{
				DebugLog.logDebug(3, "Exception: " + ex.getMessage());
			}
		}
	}

	// reloads the phone identifiers
	public final void reload()
	{
		loadIdentifiers();
		loadPhoneInfo();
	}
}
