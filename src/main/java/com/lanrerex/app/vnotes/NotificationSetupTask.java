package com.lanrerex.app.vnotes;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.lanrerex.build.Config;
import com.lanrerex.integration.app.CM_App;

import java.util.HashMap;
import java.util.Timer;
import java.util.Vector;

/**
 * Notification Setup Task
 *     
 */
final class NotificationSetupTask extends AsyncTask
{
	final VnoteManager owner;
	
	private NotificationSetupTask(VnoteManager owner) {
		this.owner = owner;
	}
	
	NotificationSetupTask(VnoteManager owner, byte ignored) {
		this(owner);
	}
	
	/**
	 * Creates the manager's timer and listener lists, applies the default
	 * preferences and reads the system time format.
	 */
	private Void initialize()
	{   
		CM_App.getInstance().registerSystemReceivers();
		owner.notificationTimer = new Timer("NotificationTimerTask", true);
		owner.notificationTimers = new HashMap();
		owner.upgradeListeners = new Vector();
		owner.upgradeStateListeners = new Vector();
		owner.upgradeProgressListeners = new Vector();
		owner.phoneListeners = new Vector();		
		
    	VnoteManager.appTag = "voicemail-feedback@vendor.example";
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(VnoteManager.application);
    	
    	// With readAgain false, these defaults are applied only the first time; later starts skip
    	// the file.
    	PreferenceManager.setDefaultValues(VnoteManager.application, R.xml.vnote_preferences, false);
    	if (!Config.vnotesBuild && !Config.vnotesAltBuild)
    	{
    		// With readAgain true, the file is re-read on every start; values the user has already
    		// stored are still kept.
    		PreferenceManager.setDefaultValues(VnoteManager.application, R.xml.vnotes_preferences_notification_settings_vvm, true);
    		
    		// Notification mode 2 is replaced by the voicemail notify preference (1 = on, 0 = off)
	    	if (VnoteManager.getVttNotificationMode(VnoteManager.application) == 2)
			{
				boolean vttNotify = settings.getBoolean("preference_voicemail_notify", true);
				VnoteManager.setVttNotificationMode(VnoteManager.application, vttNotify ? 1 : 0);	
			}
    	}
    	else
    		PreferenceManager.setDefaultValues(VnoteManager.application, R.xml.vnotes_preferences_notification_settings, true);
      			
		SharedPreferences.Editor settingsEditor = settings.edit();
		// The mwi preference is forced back to false on every startup.
		settingsEditor.putBoolean("preference_vnotes_mwi", false);
		settingsEditor.commit();
		
		owner.upgradePending = VnoteManager.isShowContactPictures(VnoteManager.application);
		owner.dataConsent = VnoteManager.isDataConsent(VnoteManager.application);		
		
		SocialShareManager.getInstance2().reinitialize();
		
    	try 
    	{
    		int format24Hours = Settings.System.getInt(VnoteManager.application.getContentResolver(), 
    				Settings.System.TIME_12_24);
            // A value of 12 gives 0, and 24 or any other number gives 1. If the setting is missing
            // or unparsable, the exception is swallowed and timeFormat keeps its previous value.
            owner.timeFormat = format24Hours == 12 ?  0 : 1;
           
    	} catch(Exception ex) {
    	}
		
		// Startup completion is signalled only after the timer and listener lists exist and the
		// preferences are in place.
		VnoteManager.handleStartupComplete(owner);
        VnoteUtils.createNoMediaFiles();
        
		return null;
	}
	
	@Override
	protected final Object doInBackground(Object[] arg0)
	{		
		return initialize();

	}
	
}
