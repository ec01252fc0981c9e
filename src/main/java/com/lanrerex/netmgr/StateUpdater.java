package com.lanrerex.netmgr;

import com.lanrerex.integration.network.NetworkStateMonitor;

/**
 * Delayed-stop handler for ConnectionStateManager. It drops the network listener groups whose
 * monitors are all unavailable (state 3).
 */
public final class StateUpdater extends EventObserver {

    ConnectionStateManager manager;

    final ConnectionStateManager owner;

    /**
     * Instantiates a new updater object and registers it with the event
     * dispatcher
     * 
     * @param owner Handler of the class that contains this updater
     * @param manager Manager instance
     */
    public StateUpdater(final ConnectionStateManager owner, final ConnectionStateManager manager) {
        super(owner);
        this.owner = owner;
        this.manager = manager;
        register();
    }

    /**
     * Called when the scheduled stop fires; stops listening for the state
     * changes whose monitors are all unavailable
     * 
     * @see com.lanrerex.netmgr.EventObserver#handle()
     */
    @Override
    public final void handle() {
        //need to clean out event registration
        int updateFlags = 0;
        final boolean isRoamingReady = (owner.roamingListener.state != 3);
        final boolean isNetworkReady = (owner.connectivityListener.state != 3);
        // Bit 1 is cleared only when both roaming and connectivity are unavailable. A single
        // monitor still in use keeps its group registered.
        if (!isRoamingReady && !isNetworkReady) {

            // roaming and connectivity changes
            updateFlags = 1;
        }

        final boolean isInFlightModeReady = (owner.airplaneListener.state != 3);
        if (!isInFlightModeReady) {

            // airplane mode status changes
            updateFlags |= 2;
        }

        final boolean isPhoneReady = (owner.phoneCallListener.state != 3);
        final boolean isRadioReady = (owner.powerListener.state != 3);
        final boolean isEmergencyReady = (owner.emergencyListener.state != 3);
        if (!isPhoneReady && !isRadioReady && !isEmergencyReady) {

            // emergency mode, power, and phone call status changes
            updateFlags |= 4;
        }

        // Flags combine, e.g. 1|2 = 3 when roaming, connectivity and airplane are all unavailable.
        // Clearing started lets the next initialize() add all groups again with 15.
        NetworkStateMonitor.getInstance().removeListener(updateFlags, manager);
        manager.started = false;
    }
}
