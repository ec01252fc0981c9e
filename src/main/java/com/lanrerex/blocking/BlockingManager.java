package com.lanrerex.blocking;

import android.content.Intent;
import android.net.NetworkInfo;

import com.lanrerex.integration.ServiceListener;
import com.lanrerex.integration.connectivity.AirplaneModeBlocker;
import com.lanrerex.integration.connectivity.C2dmBlocker;
import com.lanrerex.integration.connectivity.DataRoamingBlocker;
import com.lanrerex.integration.connectivity.EmergencyBlocker;
import com.lanrerex.integration.connectivity.NetworkMonitor;
import com.lanrerex.integration.connectivity.NoSignalFeature;
import com.lanrerex.integration.connectivity.ParentControlFeature;
import com.lanrerex.integration.connectivity.PhoneCallFeature;
import com.lanrerex.integration.connectivity.ProvisionFeature;
import com.lanrerex.integration.connectivity.RadioPowerFeature;
import com.lanrerex.integration.connectivity.UsbModemBlocker;
import com.lanrerex.integration.logging.Logger;

public final class BlockingManager extends BlockingStateMachine {
	/***
	 * Creates the blocking manager instance together with its blockers.
	 */
	protected BlockingManager() {
		super(0);
		// create extra blockers
		airplaneListener = new AirplaneModeBlocker();
		roamingListener = new DataRoamingBlocker();
		connectivityListener = new NoSignalFeature();
		dataListener = new ParentControlFeature();
		emergencyListener = new EmergencyBlocker();
		phoneCallListener = new PhoneCallFeature();
		uploadListener = new ProvisionFeature();
		syncListener = new RadioPowerFeature();
		ackHandler = new UsbModemBlocker();
		ratingHandler = new C2dmBlocker();
	}

	/***
	 * Provides the service blocking manager instance.
	 * 
	 * @return The service blocking manager instance.
	 */
	public static BlockingManager getInstance() {
		// Created on the first call. stopMonitoring clears the instance, so the next call builds a
		// fresh manager with new blockers.
		if (null == instance) {
			instance = new BlockingManager();
		}
		return instance;
	}

	/***
	 * Processes a device state broadcast.
	 * 
	 * @param intent
	 *            The received broadcast.
	 * 
	 * @return Boolean value, indicating whether the broadcast was handled.
	 */
	@Override
	public final boolean accept(Intent intent) {
		String block = intent.getAction();
		// Every recognized action returns true, even when the slot filter skips the update. Only
		// unrecognized actions return false.
		if ("com.lanrerex.app.vnotes.ROAMING_STATE".equals(block)) {
			// roaming state detected
			int slot = intent.getIntExtra("Data1", 0);
			boolean state = intent.getBooleanExtra("Data2", false);
			// Only slot 0 drives the roaming blocker. Other slots are consumed but ignored.
			if (0 == slot) {
				// update roaming state
				if (null != roamingListener) {
					roamingListener.setBlocked(state);
				}
				Logger.logInfo(23, "Roaming "
						+ stateLabel(state));
			}
			return true;
		}
		if ("com.lanrerex.app.vnotes.AIRPLANE_MODE".equals(block)) {
			// airplane mode changed
			int slot = intent.getIntExtra("Data1", 0);
			boolean state = intent.getBooleanExtra("Data2", false);
			// Airplane mode accepts both slot 0 and slot -2.
			if (0 == slot || -2 == slot) {
				// update airplane mode
				if (null != airplaneListener) {
					airplaneListener.setBlocked(state);
				}
				Logger.logInfo(23, "Airplane mode "
						+ stateLabel(state));
			}
			return true;
		}
		if ("com.lanrerex.app.vnotes.PHONE_CALL_STATE".equals(block)) {
			// phone call state
			int slot = intent.getIntExtra("Data1", 0);
			int state = intent.getIntExtra("Data2", 0);
			if (0 == slot) {
				// update state of phone call
				Logger.logInfo(23, "PhoneCall "
						+ stateLabel(0 != state));
				if (0 == state) {
					if (null != phoneCallListener) {
						phoneCallListener.setBlocked(false);
					}
				} else {
					if (null != phoneCallListener) {
						phoneCallListener.setBlocked(true);
					}
				}
			}
			return true;
		}
		if ("com.lanrerex.app.vnotes.SERVICE_STATE".equals(block)) {
			// emergency-only service state
			int slot = intent.getIntExtra("Data1", -2);
			int state = intent.getIntExtra("Data2", 0);
			if (-2 == slot) {
				Logger.logInfo(23, "Emergency Only "
						+ stateLabel(2 == state));
				// Only the state value 2 asserts the emergency blocker. Every other value releases
				// it.
				if (2 == state) {
					if (null != emergencyListener) {
						emergencyListener.setBlocked(true);
					}
				} else {
					if (null != emergencyListener) {
						emergencyListener.setBlocked(false);
					}
				}
			}
			return true;
		}
		if ("com.lanrerex.app.vnotes.CONNECTIVITY_ACTION".equals(block)) {
			// active network has changed
			NetworkInfo networkInfo = intent
					.getParcelableExtra("networkInfo");
			// A broadcast without network info is reported as not handled.
			if (null == networkInfo) {
				return false;
			}
			// read network state
			NetworkInfo.State state = NetworkInfo.State.UNKNOWN;
			if (null != networkInfo) {
				Logger.logDebug(23,
						"DEVICE_CONNECTIVITY_ACTION "
								+ networkInfo.getTypeName() + " "
								+ networkInfo.getDetailedState());
				state = networkInfo.getState();
			}
			int type = networkInfo.getType();
			type = NetworkMonitor.mapNetworkType(type);
			// Only networks that map to type 0 drive the no-signal blocker. Other types are left
			// unhandled.
			if (type != 0) {
				return false;
			}
			if (null != connectivityListener) {
				// The blocker is asserted for any state other than CONNECTED, including UNKNOWN.
				connectivityListener.setBlocked(!NetworkInfo.State.CONNECTED
						.equals(state));
			}
			return true;
		}
		return false;
	}

	/***
	 * Processes a separate event originating from a request.
	 * 
	 * @param listener
	 *            Callback engine for the event reception.
	 * @param opCode
	 *            Operation type for the event.
	 */
	@Override
	public final boolean handleCommand(ServiceListener listener, int opCode) {
		// try to dispatch event, based on its type
		switch (opCode) {
		// Opcodes with no case here return false. Every listener used below is set in the
		// constructor.
		case 7:
			return roamingListener.accepts(listener);
		case 10:
			return ratingHandler.accepts(listener);
		case 8:
			return uploadListener.accepts(listener);
		case 5:
			return ackHandler.accepts(listener);
		case 11:
			return connectivityListener.accepts(listener);
		}
		return false;
	}

	/***
	 * Initializes all service blockers handled by this manager.
	 */
	@Override
	public final void startMonitoring() {
		// add base event handlers
		assignSlot(airplaneListener, 1);
		assignSlot(roamingListener, 6);
		assignSlot(connectivityListener, 10);
		assignSlot(dataListener, 8);
		assignSlot(emergencyListener, 2);
		assignSlot(phoneCallListener, 3);
		assignSlot(uploadListener, 7);
		assignSlot(syncListener, 0);
		assignSlot(ackHandler, 4);
		assignSlot(ratingHandler, 9);
		// init slot state and register for notification
		resetSlots(true);
	}

	/***
	 * Shuts down the state machine and releases all blockers.
	 */
	@Override
	public final void stopMonitoring() {
		// disable service blocking engine
		shutdown();
		// remove registered event handlers
		releaseSlot(airplaneListener);
		releaseSlot(roamingListener);
		releaseSlot(connectivityListener);
		releaseSlot(dataListener);
		releaseSlot(emergencyListener);
		releaseSlot(phoneCallListener);
		releaseSlot(uploadListener);
		releaseSlot(syncListener);
		releaseSlot(ackHandler);
		releaseSlot(ratingHandler);
		instance = null;
	}

	/***
	 * Checks if the service is available for a certain operation type.
	 * 
	 * @param operation
	 *            Operation type to check feasibility.
	 * 
	 * @return Boolean value, indicating if the operation is supported.
	 */
	@Override
	public final boolean isAllowedInState(int operation) {
		// Operations 12 and above are refused, except 30.
		if (operation >= 12 && operation != 30) {
			return false;
		}
		// mask invalid states
		int state = computeState();
		// When no slot is available (state 0), every operation in range is allowed. Otherwise only
		// the resource ids 5, 7, 8 and 11 allow it.
		if (state != 0) {
			boolean flag = false;
			switch (state) {
			case 5:
			case 7:
			case 8:
			case 11:
				flag = true;
				break;
			}
			if (false == flag) {
				return false;
			}
		}
		// state is valid for the operation
		return true;
	}

	private static String stateLabel(boolean condition) {
		return condition ? "On" : "Off";
	}

	protected static BlockingManager instance = null;

	protected DataRoamingBlocker roamingListener;

	protected ParentControlFeature dataListener;

	protected PhoneCallFeature phoneCallListener;

	protected ProvisionFeature uploadListener;

	protected RadioPowerFeature syncListener;

	protected UsbModemBlocker ackHandler;

	protected C2dmBlocker ratingHandler;
}
