/*
 * Handles boot and extension-start broadcasts itself and passes every other action to
 * CM_SMSReceiver. A parameter-change notice is posted at once when the service is running;
 * otherwise it waits in paramChangePending until flushPending posts it.
 */
package com.lanrerex.app.vnotes;

import android.content.Context;
import android.content.Intent;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.app.CM_Service;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.message.CM_SMSReceiver;

public class CM_MessageReceiver extends CM_SMSReceiver{

    /**
     * Static, so a pending notice outlives the receiver instance but not the process.
     */
    static boolean paramChangePending = false;
    
    /**
     * The flag is cleared before posting, so each pending notice is sent at most once.
     */
    public static void flushPending() {
        if (paramChangePending) {
            paramChangePending = false;
            CM_Service.postAction("com.lanrerex.app.vnotes.OMADM_PARAM_CHANGED");
        } 
    }

    @Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            DebugLog.logDebug(23, "BOOT_COMPLETED");
            CM_App.postFlag(true);
        }
        else if ("com.sprint.android.SPRINTEXTENSION_STARTED".equals(action) || "APP_REQUEST_REFRESH_PHONE_INFO".equals(action)) {
            
            DebugLog.logDebug(23, "EXTENSION_STARTED");
            CM_Service service = CM_Service.getInstance();
            // An existing service that has not started is told to start now; in any other case an
            // app start is requested.
            if (service != null && !CM_Service.isServiceStarted()) {
                CM_Service.postAction("com.lanrerex.app.vnotes.START_NOW");
            }
			else {			
				CM_App.requestStart();			
			}
			
            // Signal the running service that parameters changed, or remember it for later
            if (service != null && CM_Service.isServiceStarted()) {
                CM_Service.postAction("com.lanrerex.app.vnotes.OMADM_PARAM_CHANGED");
            }
            else {
                paramChangePending = true;
            }
        }
        else { 
            super.onReceive(context, intent);
        }
    }
}
