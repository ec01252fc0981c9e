/*
 * Listens for the system's storage-low and storage-OK broadcasts, records the state in FileOps
 * through its welcome flag, and forwards a STORAGE_STATE intent to the service. register keeps one
 * static receiver, attaches it to the application context with one filter per action, and does
 * nothing if one is already registered. unregister detaches it and clears the field so a later
 * register starts over.
 */
package com.lanrerex.integration.file;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.app.CM_Service;
import com.lanrerex.integration.logging.Logger;

public class CM_FileReceiver extends BroadcastReceiver
{
	/**
	 * Null whenever no receiver is registered; register and unregister use it as their guard.
	 */
	private static CM_FileReceiver receiver;
	static
	{
		receiver = null;
	}
	
	/*--------------------------------------------------------------------------*
	 | Register/unregister CM_FileReceiver
	 *--------------------------------------------------------------------------*/
	public static void register()
	{
		if (receiver == null)
		{
			// Register only when unregistered
			receiver = new CM_FileReceiver();
			IntentFilter intentLow = new IntentFilter();
			intentLow.addAction("android.intent.action.DEVICE_STORAGE_LOW");
			IntentFilter intentOk = new IntentFilter();
			intentOk.addAction("android.intent.action.DEVICE_STORAGE_OK");
			// Both filters are registered on the same receiver object, so either broadcast reaches
			// the same onReceive.
			CM_App.getInstance().getApplicationContext().registerReceiver(receiver, intentLow);
			CM_App.getInstance().getApplicationContext().registerReceiver(receiver, intentOk);
		}
	}

	public static void unregister()
	{
		if (receiver != null)
		{
			// Android removes this receiver for both of its filters in one call.
			CM_App.getInstance().getApplicationContext().unregisterReceiver(receiver);
		}
		receiver = null;
	}

	/*--------------------------------------------------------------------------*
	 | Listeners
	 *--------------------------------------------------------------------------*/
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals("android.intent.action.DEVICE_STORAGE_OK"))
		{
			Logger.logError(2, "Ok on file space");
			FileOps.getInstance();
			// Storage OK clears the flag and storage low sets it; getInstance is called only for
			// its side effect, since setWelcomeFlag is static.
			FileOps.setWelcomeFlag(false);
			// Inform the application
			Intent intnt = new Intent();
			intnt.setAction("com.lanrerex.app.vnotes.STORAGE_STATE");
			// Data1 is 0 in both branches; Data2 carries the state, 0 here for storage OK.
			intnt.putExtra("Data1", 0);
			intnt.putExtra("Data2", 0);
			CM_Service.getInstance();
			CM_Service.postEvent(intnt);
		}
		else if (intent.getAction().equals("android.intent.action.DEVICE_STORAGE_LOW"))
		{
			Logger.logError(2, "Low on file space");
			FileOps.getInstance();
			FileOps.setWelcomeFlag(true);
			// Inform the application
			Intent intnt = new Intent();
			intnt.setAction("com.lanrerex.app.vnotes.STORAGE_STATE");
			intnt.putExtra("Data1", 0);
			// 1 marks low storage, against 0 in the OK branch.
			intnt.putExtra("Data2", 1);
			CM_Service.getInstance();
			CM_Service.postEvent(intnt);
		}
	}
}
