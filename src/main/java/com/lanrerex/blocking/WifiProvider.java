/*
 * Acts as a blocking provider whose state is built from seven blocker and feature objects: three
 * are held in inherited listener fields and four are declared here. accept() turns three broadcast
 * actions into setBlocked updates on the airplane, emergency and connectivity blockers, and
 * returns false for intents it does not handle. startMonitoring binds each blocker to a slot code,
 * and stopMonitoring releases them and clears the singleton. handleCommand lets certain blockers
 * take over a blocking command, and isAllowedInState checks the combined state from computeState.
 */
package com.lanrerex.blocking;

import android.content.Intent;
import android.net.NetworkInfo;

import com.lanrerex.integration.ServiceListener;
import com.lanrerex.integration.connectivity.AirplaneModeBlocker;
import com.lanrerex.integration.connectivity.C2dmBlocker;
import com.lanrerex.integration.connectivity.EmergencyBlocker;
import com.lanrerex.integration.connectivity.NetworkMonitor;
import com.lanrerex.integration.connectivity.NoSignalFeature;
import com.lanrerex.integration.connectivity.ParentControlFeature;
import com.lanrerex.integration.connectivity.ProvisionFeature;
import com.lanrerex.integration.connectivity.UsbModemBlocker;
import com.lanrerex.integration.logging.Logger;

public final class WifiProvider extends BlockingStateMachine
{
    protected static WifiProvider instance = null;

    protected ParentControlFeature wifi;
    protected ProvisionFeature mobile;
    protected UsbModemBlocker phone;
    protected C2dmBlocker roaming;

    protected WifiProvider() {
        super(1);

        airplaneListener = new AirplaneModeBlocker();
        connectivityListener = new NoSignalFeature();
        wifi = new ParentControlFeature();
        emergencyListener = new EmergencyBlocker();
        mobile = new ProvisionFeature();
        phone = new UsbModemBlocker();
        roaming = new C2dmBlocker();
    }

    public static WifiProvider getInstance()
    {
        if(instance == null)
        {
            instance = new WifiProvider();
        }
        return instance;
    }

    private static String getState(boolean on) {
        return (on) ? "On" : "Off";
    }

    @Override
    public final boolean accept(Intent intent) {
        // Set to false for unknown actions, for a missing networkInfo extra, and for networks that
        // do not map to type 1.
        boolean r = true;
        String action = intent.getAction();

        if ("com.lanrerex.app.vnotes.AIRPLANE_MODE".equals(action)) {
            // Data1 defaults to 1, so an airplane intent without that extra still updates the
            // blocker; type -2 is also accepted.
            int type    = intent.getIntExtra("Data1", 1);
            boolean enabled = intent.getBooleanExtra("Data2", false);

            if (type == 1 || type==-2) {
                if (airplaneListener != null)
                    airplaneListener.setBlocked(enabled);
                Logger.logInfo(23, "Airplane mode " + getState(enabled));
            }
        } else if("com.lanrerex.app.vnotes.SERVICE_STATE".equals(action)) {
            int typServ =  intent.getIntExtra("Data1", -2);
            int stateServ =  intent.getIntExtra("Data2", 0);
            // Only service type -2 is handled. A state of 2 turns the emergency block on, and any
            // other value turns it off.
            if (typServ==-2) {
                Logger.logInfo(23, "Emergency Only " + getState(stateServ==2));
                if (stateServ==2) {
                    if (emergencyListener != null)
                        emergencyListener.setBlocked(true);
                } else {
                    if (emergencyListener != null)
                        emergencyListener.setBlocked(false);
                }
            }
        } else if("com.lanrerex.app.vnotes.CONNECTIVITY_ACTION".equals(action)) {
            NetworkInfo info  = (NetworkInfo) intent.getParcelableExtra("networkInfo");
            NetworkInfo.State state = NetworkInfo.State.UNKNOWN;

            if(info == null)
                r = false;
            else {
                if (info != null) {
                    Logger.logDebug(23, "DEVICE_CONNECTIVITY_ACTION " + info.getTypeName() + " " + info.getDetailedState());
                    state = info.getState();
                }

                // Only networks that map to type 1 update the connectivity blocker. CONNECTED
                // clears the block; any other state, including UNKNOWN, sets it.
                int type  = NetworkMonitor.mapNetworkType(info.getType());

                if(type != 1)
                    r = false;
                else {

                    if(connectivityListener != null){
                        connectivityListener.setBlocked(!NetworkInfo.State.CONNECTED.equals(state));
                    }
                }
            }
        } else {
            r = false;
        }

        return r;
    }

    @Override
    public final boolean handleCommand(ServiceListener context, int command) {
        boolean fRet = false;

        // Commands 5, 8, 10 and 11 go to the phone, mobile, roaming and connectivity blockers. Any
        // other code, such as 7, returns false, so NetActivator activates at once.
        switch(command) {
        case 5:
            fRet = phone.accepts(context);
            break;

        case 8:
            fRet = mobile.accepts(context);
            break;

        case 10:
            fRet = roaming.accepts(context);
            break;

        case 11:
            fRet = connectivityListener.accepts(context);
            break;
        }

        return fRet;
    }

    @Override
    public final void startMonitoring() {
        // Each blocker is bound to its slot code before resetSlots(true) runs, and that call comes
        // last.
        assignSlot(airplaneListener, 1);
        assignSlot(connectivityListener, 10);
        assignSlot(wifi, 8);
        assignSlot(emergencyListener, 2);
        assignSlot(mobile, 7);
        assignSlot(phone, 4);
        assignSlot(roaming, 9);
        resetSlots(true);
    }

    @Override
    public final void stopMonitoring() {
        // The base shutdown runs before the slots are released. Clearing instance makes
        // getInstance build a fresh provider.
        shutdown();
        releaseSlot(airplaneListener);
        releaseSlot(connectivityListener);
        releaseSlot(wifi);
        releaseSlot(emergencyListener);
        releaseSlot(mobile);
        releaseSlot(phone);
        releaseSlot(roaming);
        instance = null;
    }

    @Override
    public final boolean isAllowedInState(int nState) {
        boolean brc=false;
        // Only states below 12, or state 30, are checked against computeState. For example, 30
        // with a computed state of 5 gives true, while 15 gives false without computing anything.
        if (nState < 12 || nState == 30) {
            int netNow = computeState();
            if (netNow == 0
                    || netNow == 5
                    || netNow == 8
                    || netNow == 11)

            {
                brc = true;
            }
        }
        return brc;
    }

}
