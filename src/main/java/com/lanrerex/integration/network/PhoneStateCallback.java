/*
 * Converts telephony callbacks into private intents for the owning NetworkStateMonitor. Call-state
 * changes become PHONE_CALL_STATE and service-state changes become SERVICE_STATE, each with Data1
 * set to 0 and the raw telephony value in Data2. Delivery uses the same thread rule as the
 * broadcast receivers, and accept routes both to the phone listener group.
 */
package com.lanrerex.integration.network;

import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import com.lanrerex.integration.app.CM_Service;

final class PhoneStateCallback extends PhoneStateListener
{
    // -----------------------------------------------------------------------------
    final NetworkStateMonitor monitor;

    // -----------------------------------------------------------------------------
    PhoneStateCallback(NetworkStateMonitor inCallback)
    {
        monitor = inCallback;
    }

    // -----------------------------------------------------------------------------
    @Override
    public final void onCallStateChanged(int state, String incomingNumber)
    {
        // The incoming number is not copied into the intent; listeners receive only the state.
        Intent intent = new Intent();
        intent.setAction("com.lanrerex.app.vnotes.PHONE_CALL_STATE");
        intent.putExtra("Data1", 0);
        intent.putExtra("Data2", state); // 0=idle, 1=ringing, 2=offhook
		if(CM_Service.getInstance().getHandlerThreadId() != Thread.currentThread().getId())
		{
			CM_Service.postIntent(intent);
		}
		else
		{
			monitor.accept(intent);
		}                
	}

    // -----------------------------------------------------------------------------
    @Override
    public final void onServiceStateChanged(ServiceState serviceState)
    {
        // Only the numeric state is forwarded; other ServiceState details, such as operator or
        // roaming, are dropped.
        int value = serviceState.getState();
        Intent intent = new Intent();
        intent.setAction("com.lanrerex.app.vnotes.SERVICE_STATE");
        intent.putExtra("Data1", 0);
        intent.putExtra("Data2", value); // 1=out of service, 2=emergency calls only, 3=radio off
		if(CM_Service.getInstance().getHandlerThreadId() != Thread.currentThread().getId())
		{
			CM_Service.postIntent(intent);
		}
		else
		{
			monitor.accept(intent);
		}                
	}
}
