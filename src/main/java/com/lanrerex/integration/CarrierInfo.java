/*
 * Answers numeric-id queries for device and subscriber strings and numbers, choosing between the
 * platform TelephonyManager and a reseller extension layer reached through ResellerManager.
 * getInstance checks once, by class lookup, whether the extension library can be loaded. The
 * static getString reads that flag from the shared singleton, so getInstance must run before
 * getString, or the routed ids fail. getString answers a few ids itself and sends the rest to
 * getStringFromTelephony on an emulator or without the extension, and to getStringFromExtension
 * otherwise, which can fall back to getCarrierName. The lifecycle hooks forward to ResellerManager
 * under the same emulator and extension test.
 */
package com.lanrerex.integration;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.util.StringUtil;

public final class CarrierInfo {
    
    /**
     * ANDROID and MODEL are answered directly by getString; OS is in the routed group, so its
     * value depends on which source handles it.
     */
    public static final int ANDROID = 24;
    public static final int MODEL = 12;
    public static final int OS = 13;

	/**
	 * Created on the first getInstance call and then reused by every later call.
	 */
	private static CarrierInfo instance = null;
	
	
	/**
	 * Set only by getInstance and true only if the extension class loaded; it gates both getString
	 * routing and the three lifecycle hooks.
	 */
	boolean extensionAvailable =false;
	
	private CarrierInfo() {
	}
	
	public static CarrierInfo getInstance()
	{
		// Only the first call builds the object and checks for the extension; later calls return
		// the same object without checking again.
		if(instance == null)
		{
			instance = new CarrierInfo();
			instance.extensionAvailable =false;
			
			try{
				// Only whether the lookup succeeds matters; a failure is logged and leaves the
				// flag false, so queries are answered from telephony instead.
				Class.forName("com.sprint.internal.SystemProperties");
				instance.extensionAvailable = true;
			}catch(Exception e){
				Logger.logError(3, "Acme extentin library not availble : " + e.getMessage());
				instance.extensionAvailable = false;
			}
			
		}
		return instance;
	}
    
    /**
     * get string based on requested identifier
     * 
     * @param id
     * @param index
     * @param pszValue a buffer that you pass in
     * @return true if call was successful or false
     */
    public static boolean getString(int id, int index, StringBuffer pszValue) {
    	
        boolean fRet = false;

        try{
            switch (id)
            {
                // These ids go to a data source that may still reject them: telephony returns
                // false for 14, 16, 18, 22 and 23, and the extension path has no case for 22 or
                // 23.
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case OS:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 22:
                case 23:

                    //if we are on emulator, should use only telephony
                    if(Logger.isEmulator() || !instance.extensionAvailable)
                    {
                        fRet = getStringFromTelephony(id, pszValue);
                    }
                    else
                    {
                        fRet = getStringFromExtension(id, index, pszValue);
                    }

                    break;
                //device model
                case MODEL:
                    // Spaces are removed, so a model reported as "Model X 1" is appended as
                    // "ModelX1".
                    pszValue.append(Build.MODEL.replaceAll(" ", ""));
                    fRet = true;
                    break;
                //android
                case ANDROID:
                    pszValue.append("android");
                    fRet = true;
                    break;
                default:
                    Logger.logDebug(3, "GetString: unknown id " + id);
                    fRet = false;
                    break;
            }
        }catch(Exception e){
            Logger.logDebug(3, "Exception: " + e.getMessage());
            fRet = false;
        }
        return fRet;
    }
    
    /**
     * get int value based on requested identifier
     * 
     * @param id, index
     * @param pnValue
     * @return true if call was successful or false
     */
    public static boolean getValue(int id, int index, int[] pnValue) {
        
        boolean fRet = false;

        //any non-zero indexes not allowed
        if(index!=0||pnValue==null||pnValue.length==0)
        {
            Logger.logDebug(3, "GetValue: index != 0 or pnValue == null or pnValue.length == 0");
            return false;
        }
        switch (id)
        {
            case 31:
                pnValue[0] = 0;
                fRet = true;
                break;
            
        }
        return fRet;
    }
    
    /**
     * get string based on requested identifier from telephony
     * 
     * @param id
     * @param pszValue a buffer that you pass in
     * @return true if call was successful or false
     */
    private static boolean getStringFromTelephony(int id, StringBuffer pszValue) {
        
        // The service is fetched from the application context again on each call; if that throws,
        // the exception escapes to getString's catch.
        TelephonyManager sm = (TelephonyManager)CM_App.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        try{
            switch (id)
            {
                //line number, or a default one when unknown
                case 0:
                case 1:
                case 4:
                        // When the line-1 number is null, a fixed default number is appended
                        // instead, so ids 0, 1 and 4 always succeed here.
                        pszValue.append(sm.getLine1Number()!=null?sm.getLine1Number():"2025550100");
                        return true;
                case 2:
                case 5:
                    // Ids 2 and 5 append a fixed string, and ids 3 and 6 append a fixed domain;
                    // neither reads telephony.
                    pszValue.append("PASSWORD_PLACEHOLDER");
                    return true;
                case 3:
                case 6:
                    pszValue.append("acme.example");
                    return true;
                case OS:
                    pszValue.append(Build.ID);
                    return true;
                case 14:
                    return false;
                case 15:
                {
                    String subscriberId = sm.getSubscriberId();
                    // If no subscriber id is available, nothing is appended and the query fails.
                    if(subscriberId == null)
                        return false;
                    pszValue.append(subscriberId);
                    return true;
                }
                case 17:
                {
                    String carrierName = getCarrierName();
                    pszValue.append(carrierName);
                    return true;
                }
                case 18:
                    return false;
            }
        }catch(Exception e)
        {
            Logger.logDebug(3, "Exception: " + e.getMessage());
            return false;
        }
        //unknown id
        Logger.logDebug(3, "GetString: unknown id " + id);
        return false;


    }
    
    /**
     * Returns the line-1 number, or an empty string when it is null or reading it throws; unlike
     * the telephony path, it never substitutes a default number.
     */
    public static String getPhoneNumber()
    {
        String number = null;
        
        TelephonyManager sm = (TelephonyManager)CM_App.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        try{
            number = sm.getLine1Number();
        }catch(Exception e)
        {
            Logger.logError(3, "Exception: " + e.getMessage());
            number = null;
        }
        if(number == null)
            return "";
        
        return number;

        
    }
    
    private static boolean getStringFromExtension(int id, int index, StringBuffer pszValue)
    {
        boolean fRet = false;

        // ARG_VALUE[0] is read after each sLinkLayer.getValue call. A zero there counts as
        // failure, just as a null or empty value does.
        ResellerManager sLinkLayer = ResellerManager.getInstance();
        
        int ARG_VALUE[] = new int[1];
        String value;

        try{
            switch (id)
            {
            case 0:
            case 15:
            case 18:
                value = sLinkLayer.getValue(id, index, ARG_VALUE);
                if(ARG_VALUE[0] == 0 || value == null || value.length() == 0)
                    return false;
                pszValue.append(value);
                fRet = true;
                break;
            //part before the '@'
            case 1:
            case 4:
                value = sLinkLayer.getValue(id, index, ARG_VALUE);
                if(ARG_VALUE[0] == 0 || value == null || value.length() == 0)
                    return false;
                // Keeps the text before '@', so "name@host" gives "name"; without an '@', indexOf
                // returns -1, substring throws, and the catch returns false.
                pszValue.append(value.substring(0, value.indexOf('@')));
                fRet = true;
                break;
            //value is only checked, nothing is appended
            case 2:
            case 5:
                value = sLinkLayer.getValue(id, index, ARG_VALUE);
                if(ARG_VALUE[0] == 0 || value == null || value.length() == 0)
                    return false;
                fRet = true;
                break;
            //part after the '@'
            case 3:
            case 6:
                value = sLinkLayer.getValue(id, index, ARG_VALUE);
                if(ARG_VALUE[0] == 0 || value == null || value.length() == 0)
                    return false;
                // Keeps the text after '@', so "name@host" gives "host"; without an '@', indexOf +
                // 1 is 0 and the whole value is appended.
                pszValue.append(value.substring(value.indexOf('@') + 1));
                fRet = true;
                break;
            case OS:
                // The extension path reads Build.DISPLAY for this id, while the telephony path
                // appends Build.ID.
                value =Build.DISPLAY;
                if(value == null||value.length()==0)
                    {Logger.logDebug(3, "GetString: Version is " + (value==null?"null":"0 length"));
                        return false;}
                pszValue.append(value);
                fRet = true;
                break;
            case 14:
                value =sLinkLayer.getValue(id, index, ARG_VALUE);
                // The value must be exactly 8 characters long; any other length fails after being
                // logged.
                if(ARG_VALUE[0] == 0 || value == null||value.length()!= 8)
                    {Logger.logDebug(3, "GetString: Esn is " + (value==null?"null":"not 8 chars"));
                    return false;}
                pszValue.append(value);
                fRet = true;
                break;
             case 16:
                 value =sLinkLayer.getValue(id, index, ARG_VALUE);
                 if(ARG_VALUE[0] == 0 || value == null||value.length()!= 8)
                     {Logger.logDebug(3, "GetString: Esn is " + (value==null?"null":"not 8 chars"));
                     return false;}
                 // Drops the first two characters, so an 8-character value such as "AB123456"
                 // appends "123456".
                 pszValue.append(value.substring(2));
                 fRet = true;
                 break;
            case 17:
                String carrierName = sLinkLayer.getValue(id, index, ARG_VALUE);
                // Unlike the other cases, a failed lookup here does not fail the query: it falls
                // back to the network operator name and still returns true.
                if(ARG_VALUE[0] == 0 || carrierName == null || carrierName.length() == 0)
                {
                    if (carrierName == null)
                        Logger.logDebug(3, "GetString: Carreir name is null");
                    else
                        Logger.logDebug(3, "GetString: carrier name ", carrierName);
                    //fall back to the network operator name
                    carrierName = getCarrierName();
                }
                pszValue.append(carrierName);
                fRet = true;
                break;
            }
        }catch(Exception e)
        {
            Logger.logDebug(3, "Exception: " + e.getMessage());
            return false;
        }
        return fRet;
    }
    

    /**
     * Takes the network operator name, removes its spaces and lowercases it, so "My Net" becomes
     * "mynet"; a blank name gives a fixed fallback name instead.
     */
    private static String getCarrierName() {
        String carrierName = null;
        TelephonyManager sm = (TelephonyManager)CM_App.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        try{
            carrierName = sm.getNetworkOperatorName();
            if(!StringUtil.isBlank(carrierName))
            {
                carrierName = carrierName.replaceAll(" ", "");
                return carrierName.toLowerCase();
            }
            carrierName ="sprint";
            Logger.logError(3, "No Carrier name eithr from sysprops ot TPM ");
            return carrierName;
        }catch(Exception e)
        {
            Logger.logDebug(3, "Exception: " + e.getMessage());
            // If reading the operator name throws, the method returns whatever was assigned before
            // the throw, which may be null.
            return carrierName;
        }
    }


	/**
	 * Each of the three hooks forwards to ResellerManager only on a real device with the extension
	 * loaded; otherwise it does nothing.
	 */
	public final void onStart() {
		if (!Logger.isEmulator() && extensionAvailable) {
			ResellerManager.getInstance().activateDevice();
		}
	}
	
	public final void onPause() {
		if (!Logger.isEmulator() && extensionAvailable) {
			ResellerManager.getInstance().resolveResellerId();
		}
	}

	public final void onStop() {
		if (!Logger.isEmulator() && extensionAvailable) {
			ResellerManager.getInstance().refresh();
		}
	}
}
