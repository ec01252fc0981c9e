package com.lanrerex.netmgr;

import android.content.Intent;
import android.net.NetworkInfo;

import com.lanrerex.runtime.EventDispatcher;
import com.lanrerex.integration.CommandListener;
import com.lanrerex.integration.network.NetworkStateMonitor;

import java.util.Vector;

/**
 * Singleton state machine that tracks network conditions through nine blockers. It also keeps an
 * ordered list of sessions; the session at index 0 is the top session, which receives status
 * callbacks.
 */
public final class ConnectionStateManager extends StateMachine {

    /** Singleton instance variable */
    protected static ConnectionStateManager instance = null;

    /** List of active sessions used to track current status */
    private static Vector activeStates = null;

    protected com.lanrerex.integration.network.AirplaneModeMonitor airplaneListener;
    protected com.lanrerex.integration.network.DataRoamingMonitor roamingListener;
    protected com.lanrerex.integration.network.NoSignalCondition connectivityListener;
    protected com.lanrerex.integration.network.ParentControlCondition dataListener;
    protected com.lanrerex.integration.network.EmergencyMonitor emergencyListener;
    protected com.lanrerex.integration.network.PhoneCallCondition phoneCallListener;
    protected com.lanrerex.integration.network.ProvisionCondition mediaListener;
    protected com.lanrerex.integration.network.RadioPowerCondition powerListener;
    protected com.lanrerex.integration.network.UsbModemConnection syncListener;

    /** Handler that stops state monitoring after a delay */
    protected StateUpdater eventHandler;

    /**
     * Whether network state monitoring has been started
     */
    protected boolean started;

    /** Network manager instance */
    protected NetManager controller;

    /**
     * Constructs an instance of the state machine
     */
    protected ConnectionStateManager() {
        super(0);

        // activeStates is static, but a new constructor call replaces it. Any sessions held by an
        // earlier instance are lost.
        activeStates = new Vector();
        airplaneListener = new com.lanrerex.integration.network.AirplaneModeMonitor();
        roamingListener = new com.lanrerex.integration.network.DataRoamingMonitor();
        connectivityListener = new com.lanrerex.integration.network.NoSignalCondition();
        dataListener = new com.lanrerex.integration.network.ParentControlCondition();
        emergencyListener = new com.lanrerex.integration.network.EmergencyMonitor();
        phoneCallListener = new com.lanrerex.integration.network.PhoneCallCondition();
        mediaListener = new com.lanrerex.integration.network.ProvisionCondition();
        powerListener = new com.lanrerex.integration.network.RadioPowerCondition();
        syncListener = new com.lanrerex.integration.network.UsbModemConnection();

        eventHandler = new StateUpdater(this, this);
        started = false;
        controller = NetManager.getInstance();
    }

    /**
     * Returns currently active manager instance
     * 
     * @return Manager instance
     */
    public static ConnectionStateManager getInstance() {

        // The instance is created lazily and is not synchronized. destroy() sets it back to null,
        // so the next call builds a fresh manager.
        if (instance == null) {
            instance = new ConnectionStateManager();
        }

        return instance;
    }

    /**
     * Activates specified session
     * 
     * @param sessionId Handler of the activated session
     * 
     * @return Actual data connection state after activation call is completed
     */
    @Override
    public final int activate(final NetSession sessionId) {

        int ret = 0;

        // If session is already activated
        for (int i = activeStates.size() - 1; i >= 0; i--) {
            // Sessions are compared by reference. A session already in the list gets 121 and is
            // not added a second time.
            if ((NetSession) activeStates.elementAt(i) == sessionId) {
                ret = 121;
                return ret;
            }
        }

        activeStates.addElement(sessionId);

        // initialize() cancels any pending delayed stop, so a session added within the delay keeps
        // monitoring running.
        initialize();

        ret = getCurrentStatus();

        if (0 == ret) {

            boolean isTopState = false;

            if (activeStates.size() != 0) {
                // Sessions are appended, so index 0 is the earliest session still active. A status
                // of 0 for any other session becomes 100.
                isTopState = (activeStates.elementAt(0) == sessionId);
            }
            if (!isTopState) {
                ret = 100;
            }
        }
        return ret;
    }

    /**
     * Requests or releases power mode
     * 
     * @param lockReason Reason this mode is requested/released
     *
     * @param isSet <code>true</code> if power mode should be requested,
     *            <code>false</code> if it should be released
     */
    @Override
    public final void setMode(final int lockReason, final boolean isSet) {

        if (isSet) {
            NetManager.postEvent(11, lockReason);

        } else {
            NetManager.postEvent(12, lockReason);

            if (activeStates.size() == 0) {
                // Releasing power mode with no session left schedules a delayed stop, the same as
                // the last deactivate.
                eventHandler.subscribe(30);
            }

        }

    }

    /**
     * Reports whether connection is allowed for specified service.
     * 
     * @param serviceCode Mnemonic code for a service connection is required
     * 
     * @return <code>true</code> if connection is allowed for specified service,
     *         <code>false</code> otherwise
     */
    @Override
    public final boolean isAllowed(final int serviceCode) {
        boolean bRet = false;

        // Only service codes below 11, or exactly 30, can be allowed. Every other code returns
        // false.
        if (serviceCode < 11
                || (serviceCode == 30)) {
            int nState = getCurrentStatus();
            boolean bCheckDisallow = false;

            // Status 0 (no active blocker) and statuses 5, 7, 8 and 10 allow the connection. Any
            // other blocker status refuses it.
            if (nState != 0) {

                switch (nState) {
                    // Case 5 falls through to the break, the same as 7, 8 and 10.
                    case 5:

                        // things are good to go
                    case 7:
                    case 8:
                    case 10:
                        break;

                    default:
                        bCheckDisallow = true;
                        break;
                }

                if (bCheckDisallow) {
                    return bRet;
                }

            }
            bRet = true;
        }

        return bRet;

    }

    /**
     * Filters out all intents relevant to the regulator state
     * 
     * @param intent Intent message to be observed
     * 
     * @return <code>true</code> if intent is filtered out as a relevant
     *         message, <code>false</code> otherwise
     * @see com.lanrerex.integration.app.IntentHandler#accept(android.content.Intent)
     */
    @Override
    public final boolean accept(Intent intent) {
        // Returns true for the four handled actions. CONNECTIVITY_ACTION returns false when it has
        // no NetworkInfo or the network code is nonzero. Any other action is not accepted.
        boolean isAccepted = true;        //assume accepted
        String action = intent.getAction();

        if ("com.lanrerex.app.vnotes.ROAMING_STATE".equals(action)) {

            int result = (int) intent.getIntExtra("Data1", 0);
            boolean isOn = (boolean) intent.getBooleanExtra("Data2", false);

            if (result == 0) {
                if (roamingListener != null) {
                    roamingListener.updateState(isOn);
                }

                com.lanrerex.integration.diagnostics.DebugLog.logInfo(23, "Roaming " + (isOn ? "On" : "Off"));

            }

        } else if ("com.lanrerex.app.vnotes.AIRPLANE_MODE".equals(action)) {

            int result = ((int) intent.getIntExtra("Data1", 0));
            boolean isOn = (boolean) intent.getBooleanExtra("Data2", false);

            // Airplane mode also accepts result -2, unlike the other state broadcasts, which need
            // result 0.
            if (result == 0 || result == -2) {
                if (airplaneListener != null) {
                    airplaneListener.updateState(isOn);

                }

                com.lanrerex.integration.diagnostics.DebugLog.logInfo(23, "Airplane mode " + (isOn ? "On" : "Off"));
            }

        } else if ("com.lanrerex.app.vnotes.PHONE_CALL_STATE".equals(action)) {
            int result = ((int) intent.getIntExtra("Data1", 0));
            int callState = ((int) intent.getIntExtra("Data2", 0));
            boolean isOn = false;

            if (result == 0) {
                isOn = (0 != callState);
                com.lanrerex.integration.diagnostics.DebugLog.logInfo(23, "PhoneCall " + (isOn ? "On" : "Off"));

                if (callState == 0) {

                    if (phoneCallListener != null) {
                        phoneCallListener.setPhoneCallActive(false);
                    }

                } else {
                    if (phoneCallListener != null) {
                        phoneCallListener.setPhoneCallActive(true);
                    }

                }

            }

        } else if ("com.lanrerex.app.vnotes.SERVICE_STATE".equals(action)) {

            int result = ((int) intent.getIntExtra("Data1", 0));
            int serviceState = ((int) intent.getIntExtra("Data2", 0));
            boolean isOn = false;

            if (result == 0) {
                // Service state 3 logs "Power Off" and calls setRadioReady(true). Any other state
                // calls setRadioReady(false). State 2 also turns the emergency monitor on.
                isOn = (3 != serviceState);
                com.lanrerex.integration.diagnostics.DebugLog.logInfo(23, "Power " + (isOn ? "On" : "Off"));

                if (serviceState == 3) {
                    if (powerListener != null) {

                        powerListener.setRadioReady(true);
                    }

                } else {
                    if (powerListener != null) {
                        powerListener.setRadioReady(false);
                    }

                }

                isOn = (2 == serviceState);
                com.lanrerex.integration.diagnostics.DebugLog.logInfo(23, "Emergency Only " + (isOn ? "On" : "Off"));

                if (serviceState == 2) {

                    if (emergencyListener != null) {
                        emergencyListener.updateState(true);
                    }

                } else {
                    if (emergencyListener != null) {
                        emergencyListener.updateState(false);
                    }

                }
            }

        } else if ("com.lanrerex.app.vnotes.CONNECTIVITY_ACTION".equals(action)) {

            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
            if (networkInfo == null) {
                return false;
            }

            NetworkInfo.State state = NetworkInfo.State.UNKNOWN;

            if (networkInfo != null) {
                com.lanrerex.integration.diagnostics.DebugLog.logDebug(23,
                    "DEVICE_CONNECTIVITY_ACTION " +
                    networkInfo.getTypeName() + " " +
                    networkInfo.getDetailedState());
                state = networkInfo.getState();
            }

            final int networkCode = NetworkStateMonitor.toNetworkCode(networkInfo.getType());

            // Only network code 0 updates the no-signal condition and posts event 13. The intent
            // is then still reported as not accepted.
            if (networkCode != 0) {
                return false;
            }

            if (connectivityListener != null) {
                boolean isOn = !NetworkInfo.State.CONNECTED.equals(state);
                connectivityListener.setNoSignal(isOn);
            }

            if (NetworkInfo.State.CONNECTED.equals(networkInfo.getState())) {

                NetManager.getInstance();
                NetManager.postEvent(13,
                        networkInfo.getType());

            }

        } else {
            isAccepted = false;
        }

        return isAccepted;

    }

    /**
     * Filters out all commands relevant to the regulator state
     * 
     * @param command Command message to be observed
     * @param commandType type of command to be filtered.
     * 
     * @return <code>true</code> if command is filtered out as a relevant
     *         message, <code>false</code> otherwise
     * @see CommandListener
     */
    @Override
    public final boolean dispatch(final CommandListener command,
                                  final int commandType) {

        boolean ret = true;

        // Only command types 5, 7, 8 and 10 have a handling listener. Any other type returns
        // false.
        switch (commandType) {
            case 5:

                ret = syncListener.handle(command);

                break;

            case 7:

                ret = roamingListener.handle(command);

                break;

            case 8:

                ret = mediaListener.handle(command);

                break;
            case 10:
                ret = connectivityListener.handle(command);

                break;

            default:
                ret = false;

        }
        return ret;

    }

    /** Cancels a pending delayed stop and starts state monitoring if not yet started */
    @Override
    public final void initialize() {

        // Cancels a delayed stop scheduled by setMode, deactivate or shutdown before restarting
        // monitoring.
        EventDispatcher.cancelTimers(3407873,
            (Object) eventHandler);

        // started guards against adding the listener twice. StateUpdater.handle() clears it after
        // removing listeners.
        if (!started) {
            started = true;
            reset(false);
            NetworkStateMonitor.getInstance().addListener(15,
                this);
        }

    }

    /**
     * Removes specified session and notifies the next one of the current
     * status, or schedules a stop if no session remains
     *
     * @param sessionId Handler of the session being deactivated
     */
    @Override
    public final void deactivate(final NetSession sessionId) {

        // Searches from the end and removes one matching entry only.
        for (int i = activeStates.size() - 1; i >= 0; i--) {
            if ((NetSession) activeStates.elementAt(i) == sessionId) {
                activeStates.remove(i);
                break;
            }
        }

        // The new top session is told the current status. With no session left, the stop is
        // delayed by 30 rather than done immediately.
        if (activeStates.size() > 0) {
            ((NetSession) activeStates.elementAt(0)).onStop(getCurrentStatus());

        } else {
            eventHandler.subscribe(30);
        }
    }

    /** Schedules a delayed stop of state monitoring */
    @Override
    public final void shutdown() {

        eventHandler.subscribe(30);
    }

    /** Subscribes active monitor listeners to correspondent state machines */
    @Override
    public final void registerListeners() {

        // The priority slot decides precedence: a lower index wins. The power condition (slot 0)
        // is first, and it is the one reset(true) auto-activates.
        setBlocker(airplaneListener, 1);
        setBlocker(roamingListener, 6);
        setBlocker(connectivityListener, 9);
        setBlocker(dataListener, 8);
        setBlocker(emergencyListener, 2);
        setBlocker(phoneCallListener, 3);
        setBlocker(mediaListener, 7);
        setBlocker(powerListener, 0);
        setBlocker(syncListener, 4);
        // reset must run after all setBlocker calls, because it attaches and initialises only the
        // slots filled so far.
        reset(true);

        final boolean isRadioReady =
                (powerListener.state != 3);
        if (isRadioReady) {
            NetworkStateMonitor.getInstance().addListener(4, this);
        }

    }

    /** Releases all resources */
    @Override
    public final void destroy() {

        // cleanup() applies Shutdown and notifies the blockers before they are removed from their
        // slots.
        cleanup();
        removeBlocker(airplaneListener);
        removeBlocker(roamingListener);
        removeBlocker(connectivityListener);
        removeBlocker(dataListener);
        removeBlocker(emergencyListener);
        removeBlocker(phoneCallListener);
        removeBlocker(mediaListener);
        removeBlocker(powerListener);
        removeBlocker(syncListener);

        EventDispatcher.cancelEventsFor(eventHandler);
        EventDispatcher.cancelTimersFor(eventHandler);
        EventDispatcher.removeListener(3407872,
            eventHandler);
        // Clears the singleton, so getInstance() creates a new manager afterwards.
        instance = null;

    }

    /** Notifies the first active session of the current status and posts the status code */
    @Override
    public final void refresh() {
        // Called after every transition. The top session gets the blocker status, then the
        // external status code is posted as event 14.
        if (activeStates.size() > 0) {
            ((NetSession) activeStates.elementAt(0)).onStop(getCurrentStatus());
        }

        NetManager.postEvent(14,
            (int) getStatusCode());

    }

}
