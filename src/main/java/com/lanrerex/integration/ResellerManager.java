/*
 * Keeps an in-memory cache of device identity values, keyed by param id and sequence number,
 * filled from ConfigStore and from a vendor system properties object reached by reflection.
 * getInstance builds the single instance and loads the cache from ConfigStore. activateDevice then
 * reads new values from the system properties and writes them to both ConfigStore and the cache.
 * It sets settingsPending to stop further attempts; until that happens it stays registered with
 * NetworkMonitor and retries when accept sees airplane mode off or the call state back at idle.
 * getValue maps caller field numbers to param ids and reads the cache under lock.
 */
package com.lanrerex.integration;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.app.IntentHandler;
import com.lanrerex.integration.config.PhoneInfoEntry;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.integration.connectivity.NetworkMonitor;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.util.InputValidator;
import com.lanrerex.util.StringUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Hashtable;

public final class ResellerManager implements IntegrationHandler{
	
	static private ResellerManager s_Instance = null;
	/**
	 * While true, activateDevice and the retry paths in accept do nothing; only reloadValues,
	 * reached through refresh, clears it.
	 */
	public boolean settingsPending = false;
	/**
	 * Guards valueCache; storeValue expects its caller to hold it already.
	 */
	private Object lock = new Object();
	/**
	 * Non-null only when the constructor found the properties class and created it through its
	 * first declared constructor; activateDevice and resolveResellerId read nothing while this or
	 * getStringMethod is null.
	 */
	Object propsInstance = null;
	Method getStringMethod = null; 
	
	/**
	 * Maps Integer param ids to PhoneInfoEntry; reloadValues replaces the whole table.
	 */
	private Hashtable valueCache = null;
	
	/**
	 * Any exception is only logged. getStringMethod stays null and propsInstance may stay null,
	 * depending on which step failed.
	 */
	private ResellerManager(){
		try{
			Class propsClass = Class.forName("com.sprint.internal.SystemProperties");
			Constructor[] constructorArray = propsClass.getDeclaredConstructors();					
			if (constructorArray.length > 0 && null != constructorArray[0]){
				Object[] objects = { CM_App.getInstance().getApplicationContext() };
				propsInstance = constructorArray[0].newInstance(objects);
				getStringMethod = propsInstance.getClass().getDeclaredMethod("getString", new Class[] {int.class});
				Logger.logDebug(3, "Sysprops class and getString() available ");
			}
		} catch (Exception e) {
			Logger.logError(3,"Sysprops not available ", new Object[0]);
		}		
	}
	
    /**
     * Returns the single instance, creating and loading it on first use.
     */
	public static ResellerManager getInstance()
    {
        // The cache is loaded right after construction, so the first caller pays for the seven
        // ConfigStore reads.
        if(null == s_Instance)
        {
        	s_Instance = new ResellerManager();
        	s_Instance.reloadValues();
        }
            
        return s_Instance;
    }
	
	/**
	 * Stores a value in the values cache.
	 * 
	 * @param pid					system param id
	 * @param nSeq					sequence number of param
	 * @param value					value to store
	 */
	private void storeValue(int pid, int nSeq, String value) {
		// Callers must hold lock; one PhoneInfoEntry per param id keeps the values for each sequence
		// number.
		PhoneInfoEntry cv = (PhoneInfoEntry)valueCache.get(new Integer(pid));
		// An entry is created only for a param id not yet cached; writes with other sequence
		// numbers for that id go into the same entry.
		if (null == cv) {
			cv = new PhoneInfoEntry();
			cv.setValue(nSeq, value);
			valueCache.put(new Integer(pid), cv);
		} else {
			cv.setValue(nSeq, value);
		}	
	}	

	/**
	 * Sets Brand info
	 * @param brandId
	 */
	private void applyResellerId(String brandId) {
		ConfigStore store = ConfigStore.getInstance();
		String temp = null;
		if (!StringUtil.isBlank(brandId)) {
			// The value has its spaces removed and is lowercased, then cut down to one of three
			// known brand prefixes if it starts with one. Other non-blank values are kept as
			// normalized; for example "Ab Cd" becomes "abcd". The result goes to ConfigStore under
			// 17 and to the cache under 262.
			temp = brandId.replaceAll(" ", "");
			temp = temp.toLowerCase();
			if (temp.startsWith("sprint")) 		temp = "sprint";
			else if (temp.startsWith("boost"))	temp = "boost";
			else if (temp.startsWith("virgin"))	temp = "virgin";
	
			store.storeString(17, 0, temp);
			synchronized (lock) {
				storeValue(262, 0, temp);
			}
		} else 
			Logger.logDebug(3, "No Reseller ID from Sysprops or based on Model : ");	
	}
    
	/**
	 * Checks whether the given value names a known brand.
	 */
	private static boolean isValidReseller(String temp) {
		// Checks the same three prefixes as applyResellerId but does not remove spaces first, so a
		// value with a leading space is rejected.
		boolean res = false;
		if (!StringUtil.isBlank(temp)) {
			temp = temp.toLowerCase();
			if (temp.startsWith("sprint") || temp.startsWith("boost") || temp.startsWith("virgin"))	
				res = true;
		}
		return res;
	}
	
	/** 
	 * Creates values cache for system params.
	 */
	private void reloadValues() {
		// The cache is replaced and settingsPending is cleared, so the next activateDevice reads
		// the system properties again.
		synchronized (lock) {
			valueCache = null;
			settingsPending = false;
			valueCache = new Hashtable();
			ConfigStore store = ConfigStore.getInstance();
			
			String esn, mdn, min, mif, msl, uhx;
			int[] errCode_mdn = new int[1];
			int[] errCode_esn = new int[1];
			int[] errCode_min = new int[1];
			int[] errCode_mif = new int[1];
			int[] errCode_msl = new int[1];
			int[] errCode_uhx = new int[1];
			int[] errCode_sb = new int[1];
				
			mdn = store.getString(256, 0, null, errCode_mdn);
			esn = store.getString(257, 0, null, errCode_esn);
			min = store.getString(258, 0, null, errCode_min);
			mif = store.getString(259, 0, null, errCode_mif);
			msl = store.getString(261, 0, null, errCode_msl);
			uhx = store.getString(260, 1, null, errCode_uhx);
			String brand = store.getString(262, 0, null, errCode_sb);

			// Taking lock again is allowed because this thread already holds it. Each value is
			// cached only when ConfigStore reported error code 0 for it; uhx uses sequence 1 and
			// the others use 0.
			synchronized (lock) {	
				if (errCode_mdn[0]==0) 
					storeValue(256, 0, mdn);
				if (errCode_esn[0]==0) 
					storeValue(257, 0, esn);
				if (errCode_min[0]==0) 
					storeValue(258, 0, min);
				if (errCode_mif[0]==0) 
					storeValue(259, 0, mif);
				if (errCode_msl[0]==0) 
					storeValue(261, 0, msl);
				if (errCode_uhx[0]==0) 
					storeValue(260, 1, uhx);
				if (errCode_sb[0]==0) 
					storeValue(262, 0, brand);
			}
		}
	}
	
	/**
	 * Sets errCode[0] to 1 when the mapped param id is cached, and leaves it 0 with a null result
	 * for uncached ids or unknown fields. Fields 1 to 3 share id 261, 4 to 6 share 260, and 14 and
	 * 16 share 257. Example: field 2 gives id 261, so if that id is cached the entry's value for
	 * nSeq is returned with errCode[0] equal to 1.
	 */
	public final String getValue(int field, int nSeq, int[] errCode) {
		String value = null;
		boolean flag = false;
		int [] id = new int[1];
		synchronized (lock) { 
			errCode[0] = 0;
			// Maps the requested field to the cached param id
			switch(field) {
			case 0:
				id[0] = 256;
				flag = true;
				break;
			case 1:
			case 2:
			case 3:
				id[0] = 261;
				flag = true;
				break;
			case 4:
			case 5:
			case 6:
				id[0] = 260;
				flag = true;
				break;
			case 14:
			case 16:
				id[0] = 257;
				flag = true;
				break;
			case 15:
				id[0] = 259;
				flag = true;
				break;
			case 17:
				id[0] = 262;
				flag = true;
				break;
			case 18:
				id[0] = 258;
				flag = true;
				break;
				
			default:
				flag = false;
			}
	    	if (flag) {
				Integer key = new Integer(id[0]);
				// An entry counts as found even if it holds nothing for nSeq.
				if (true == valueCache.containsKey(key)) {
					PhoneInfoEntry cv = (PhoneInfoEntry)valueCache.get(key);
					value = cv.getValue(nSeq);
					errCode[0]=1;
				}
			} 
		}
		return value;
	}
	
	
	@Override
	public final boolean	accept(Intent intent){
		
		// Only the param change action returns true, after a refresh. Airplane mode off (Data2
		// false) and an idle call state (Data2 defaulting to idle) trigger activateDevice only
		// while settings are not yet pending, and both return false.
		String	action	= intent.getAction();
		
		if ("com.lanrerex.app.vnotes.AIRPLANE_MODE".equals(action)) {
			if (!(intent.getBooleanExtra("Data2", false))
					&& !(settingsPending)){
				activateDevice();
			}
			
		} else if ("com.lanrerex.app.vnotes.PHONE_CALL_STATE".equals(action)) {
			if ( (intent.getIntExtra("Data2", TelephonyManager.CALL_STATE_IDLE)== TelephonyManager.CALL_STATE_IDLE )
					&& !(settingsPending)){
				activateDevice();
			}
			
		} else if ("com.lanrerex.app.vnotes.OMADM_PARAM_CHANGED".equals(action)) {
			refresh();
			return true;
		}
		return false;
	}
	
	
	/**
	 * Activate the device
	 */
	public final void activateDevice() {
			// Airplane mode on, a call state other than idle, or a null context skips the read but
			// still reaches the register step below, so a later state change retries. A missing
			// airplane setting leaves the flag false.
			if ( !(settingsPending) ) {
				Context context = CM_App.getInstance().getApplicationContext();
				boolean bIsInFlightMode = false;
				if (null != context) {
					final TelephonyManager tm = (TelephonyManager)
							context.getSystemService(Context.TELEPHONY_SERVICE);
					try {
						if ( Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON)!= 0
								|| tm.getCallState() !=  TelephonyManager.CALL_STATE_IDLE)
							bIsInFlightMode = true;
					} catch(Settings.SettingNotFoundException e) {
					}
				} else {
					bIsInFlightMode = true;
				}
				
				if(!bIsInFlightMode){
					ConfigStore store = ConfigStore.getInstance();
					if (null != propsInstance && null != getStringMethod ) {  
						String esnSysProps=null, mdnSysProps=null, minSysProps=null
							, mslSysProps=null, uhxSysProps=null;
						try {
							// A null result from getString makes toString throw; the catch below
							// then sets settingsPending.
							esnSysProps = getStringMethod.invoke(propsInstance, new Object[] {new Integer(3)}).toString();
							minSysProps = getStringMethod.invoke(propsInstance, new Object[] {new Integer(30)}).toString();
							mslSysProps = getStringMethod.invoke(propsInstance, new Object[] {new Integer(35)}).toString();
							uhxSysProps = getStringMethod.invoke(propsInstance, new Object[] {new Integer(2)}).toString();
							mdnSysProps = getStringMethod.invoke(propsInstance, new Object[] {new Integer(1)}).toString();

							// Values are accepted only when esn has exactly 8 characters and mdn
							// passes InputValidator.isValidPhone. They are then written both to
							// ConfigStore and to the cache, so getValue sees them without a
							// reload.
							if ( null != esnSysProps 
									&& esnSysProps.length()==8
									&& null != mdnSysProps
									&& InputValidator.isValidPhone((mdnSysProps))
							){

								Logger.logDebug(3, "ESN="+ esnSysProps);
								Logger.logDebug(3, "MDN="+ mdnSysProps);
								
								store.storeString(257, 0, esnSysProps);
								store.storeString(256, 0, mdnSysProps);
								store.storeString(258, 0, minSysProps);
								store.storeString(259, 0, mslSysProps);
								store.storeString(261, 0, uhxSysProps);
								store.storeString(260, 1, uhxSysProps);

								synchronized (lock) { 
									storeValue(257, 0, esnSysProps);
									storeValue(256, 0, mdnSysProps);
									storeValue(258, 0, minSysProps);
									storeValue(259, 0, mslSysProps);
									storeValue(261, 0, uhxSysProps);
									storeValue(260, 1, uhxSysProps);
								}
								// A successful read ends activation.
								settingsPending=true;
							} else if (!Logger.isEmulator()) {
								// Values are not usable yet, keep waiting for state changes
								if (null == esnSysProps)
									Logger.logDebug(3, "GetString: Esn is null");
								else
									Logger.logDebug(3, "GetString: Esn is not 8 chars " + esnSysProps);
								if (null == mdnSysProps) 
									Logger.logDebug(3, "GetString: Mdn is null");
								else
									Logger.logDebug(3, "GetString: Mdn is not phone number " + mdnSysProps);
							} else {
								// Otherwise the read is invalid; on an emulator that still ends
								// activation, while on a device the flag stays false so the next
								// state change retries.
								settingsPending=true;
							}
						} catch (Exception e) {
							Logger.logDebug(3, "Exception: " +  e.getMessage());
							settingsPending=true;
						}
					}
					else
						Logger.logError(3, "System props class not available: ", new Object[0]);
		
					
				}
					// Wait for call state or airplane mode changes until the settings are read
					try {
						// When activation is done, this instance unregisters and the identifiers
						// are synced; otherwise it registers under 6 so that accept is called
						// again.
						if (settingsPending) {
							NetworkMonitor.getInstance().unregister(6, this);
							// activation is completed
							ConfigStore.getInstance().syncIdentifiers();
						} else {
							NetworkMonitor.getInstance().register(6, this);
						}
					} catch (Exception e) {
						Logger.logDebug(3, "Exception: " +  e.getMessage());
					}
			
			}
	}	
	
	/**
	 * The order matters: reloadValues clears settingsPending, and without that activateDevice
	 * would return at once.
	 */
	public final void refresh() {
		reloadValues();
		activateDevice();
	}	

	
	 /**
     * Sets Brand info from the system properties, or from the carrier
     * name and model when those give no valid brand.
     */
	   protected final void resolveResellerId() {

    	 // The brand comes from system property 420 when that value starts with a known prefix.
    	 // Otherwise ConfigStore.getCarrier() is tried, and a fixed default brand is used when
    	 // that also fails. Example: a property call that throws and a blank carrier give the
    	 // default.
    	 if (null != propsInstance && null != getStringMethod ) {
    		 boolean sysPropsAvailable = true;
    		 String value = null;
    	    try{
    			value = getStringMethod.invoke(propsInstance, new Object[] {new Integer(420)}).toString();
    			Logger.logDebug(3, "RESELLER ID VALUE: " + value);    			
    	    } catch (Exception e) {
    			Logger.logDebug(3, "System props prevailages not available: " +  e.getMessage());
    			sysPropsAvailable = false;
    	    }
    	   
    		if (!sysPropsAvailable || !isValidReseller(value)) {
    			value = ConfigStore.getCarrier();
	    		if (!isValidReseller(value)) {
	    			Logger.logDebug(3, "RESELLER ID VALUE from carrier name and model '%s' not valid sprint brand ", value);
	    			value = "sprint";
	    		}
				Logger.logDebug(3, "RESELLER ID VALUE from Model " + value);

    			applyResellerId(value);
    		}
    		else
    			applyResellerId(value);

    	} else
    		Logger.logError(3, "System props class not available: ", new Object[0]);
    } 

}
