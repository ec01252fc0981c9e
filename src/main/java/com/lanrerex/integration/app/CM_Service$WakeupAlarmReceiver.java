/*
 * Handles the service's wakeup alarm broadcast by clearing the scheduled-alarm flag and queuing a
 * processing request onto the service's message loop.
 */
package com.lanrerex.integration.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class CM_Service$WakeupAlarmReceiver extends BroadcastReceiver
{
	final CM_Service service;
	
	public CM_Service$WakeupAlarmReceiver(CM_Service service)
	{
		super();
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.lanrerex.app.vnotes.SERVICE_DOPROCESS".equals(action))
		{
			// The alarm has already fired, so the flag is cleared first; otherwise doProcess would
			// try to cancel an alarm that is no longer pending.
			CM_Service.alarmScheduled = false;
			
			CM_Service.postAction("com.lanrerex.app.vnotes.SERVICE_DOPROCESS");							
		}
	}
}
