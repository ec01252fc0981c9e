/*
 * Watches the proximity sensor and asks the controller to dim or restore the screen by posting
 * delayed message 3 on the owner's handler. Each reading first cancels any pending message 3, so
 * only the latest reading takes effect.
 */
package com.lanrerex.app.vnotes;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Message;

import com.lanrerex.integration.diagnostics.DebugLog;

final class ProximitySensorListener implements SensorEventListener {
	final PlaybackController owner;
	
	ProximitySensorListener(PlaybackController owner2)
	{
		owner = owner2;
	}
	public final void onAccuracyChanged(Sensor sensor, int i)
	{
		// sensor type 8 is the proximity sensor
		if (sensor.getType() == 8)
		{
			// The accuracy is stored in the owner's pendingState field and only logged here.
			owner.pendingState = i;
			DebugLog.logDebug(6, (new StringBuilder()).append("mAccuracy =").append(owner.pendingState).toString());
		}
	}
	
	public final void onSensorChanged(SensorEvent sensorevent)
	{
		if (sensorevent.sensor.getType() == 8)
		{
			float f1 = sensorevent.values[0];
			boolean flag;
			// A reading counts as near when it is non-negative, below 5 and below the sensor's
			// maximum range. For example, 0.0 on a sensor with range 5.0 is near, while 5.0 is
			// far.
			if (f1 >= 0.0D && f1 < 5.0F && f1 < sensorevent.sensor.getMaximumRange())
			{
				flag = true;
			} else
			{
				flag = false;
			}
			DebugLog.logInfo(6, (new StringBuilder()).append("onSensorChanged=").append(flag).append(" distance = ").append(f1).toString());
			owner.handler.removeMessages(3);
			if (flag)
			{
				// When near, message 3 with arg1 0 is queued after 100 ms, unless the screen is
				// already dimmed.
				if (!owner.screenDimmed)
				{
					Message message2 = Message.obtain();
					message2.what = 3;
					message2.arg1 = 0;
					owner.handler.sendMessageDelayed(message2, 100L);
					return;
				} else
				{
					DebugLog.logDebug(6, (new StringBuilder()).append("mHidingActivity =").append(owner.screenDimmed).toString());
					return;
				}
			}
			// When far, message 3 with arg1 1 is queued after 500 ms, but only if the screen is
			// dimmed, so restoring waits longer than dimming.
			if (owner.screenDimmed)
			{
				Message message = Message.obtain();
				message.what = 3;
				message.arg1 = 1;
				owner.handler.sendMessageDelayed(message, 500L);
				return;
			} else
			{
				DebugLog.logDebug(6, (new StringBuilder()).append("mHidingActivity =").append(owner.screenDimmed).toString());
				return;
			}
		}
	}
}
