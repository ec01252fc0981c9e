package com.dallenia.DM.silentInstall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver; it compares the intent action with ACTION_PACKAGE_ADDED.
 */
public class AppInstalledReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_PACKAGE_ADDED))
		{
		}
	}
}
