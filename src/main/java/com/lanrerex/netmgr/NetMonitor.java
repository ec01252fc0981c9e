package com.lanrerex.netmgr;

import android.content.Intent;
import android.net.NetworkInfo;
import android.telephony.ServiceState;

import com.lanrerex.runtime.EventDispatcher;
import com.lanrerex.integration.CommandListener;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.network.AirplaneModeMonitor;
import com.lanrerex.integration.network.EmergencyMonitor;
import com.lanrerex.integration.network.NetworkStateMonitor;
import com.lanrerex.integration.network.NoSignalCondition;
import com.lanrerex.integration.network.ParentControlCondition;
import com.lanrerex.integration.network.ProvisionCondition;
import com.lanrerex.integration.network.UsbModemConnection;

import java.util.Vector;

/**
 * Network monitor handler implementation
 */
public final class NetMonitor extends StateMachine {
	/** single instance */
	protected static NetMonitor instance = null;

	protected AirplaneModeMonitor airplaneHandler;
	/** clients list */
	private static Vector clients = null;
	
	
	/** schedule task */
	protected NetStateTask stateTask;
	
	/** 
	 * shows if any check scheduled or not 
	 */
	protected boolean scheduled;
	
	/** network manager object */
	protected NetManager netMgr;
	
	protected NoSignalCondition wifiHandler;
	
	protected ParentControlCondition dataHandler;

	/** service state handler object */
	protected EmergencyMonitor serviceStateHandler;
	
	protected ProvisionCondition voiceHandler;

	protected UsbModemConnection gprsHandler;
	
	/** Protected constructor */
	protected NetMonitor() {
		super(1);
		// Instantiate the clients vector.
		clients = new Vector();

		airplaneHandler = new AirplaneModeMonitor();
		
		wifiHandler = new NoSignalCondition();
		
		dataHandler = new ParentControlCondition();

		serviceStateHandler = new EmergencyMonitor();
		
		voiceHandler = new ProvisionCondition();

		gprsHandler = new UsbModemConnection();

		stateTask = new NetStateTask(this, this);
		
		scheduled = false;

		netMgr = NetManager.getInstance();
	}

	/**
	 * @return instance of class NetMonitor
	 */
	public static NetMonitor getInstance() {
		if (instance == null) {
			instance = new NetMonitor();
		}

		return instance;
	}

	/* (non-Javadoc)
	 * @see com.lanrerex.netmgr.StateMachine#activate(com.lanrerex.netmgr.NetSession)
	 */
	@Override
	public int activate(NetSession client) {
		int response;
		
		//
		// Prepare client list for this object (NetWork Monitor). 
		//
		for (int i = clients.size() - 1; i >= 0; i--){
			NetSession tmp = (NetSession)clients.elementAt(i);
			if (tmp == client) {
				// this client has already been initialized
				return 121;
			}
		}
		clients.addElement(client);
			
		// Started on every activation; initialize() itself only sets up listeners once until the
		// state task clears the scheduled flag.
		initialize();
		
		response = getCurrentStatus();
		if (response == 0) {
			boolean activate = false;
			// Only the first session in the list is told the network is ready right away; later
			// ones get 100 and are queued in state 3 until refresh() or deactivate() reports to
			// them.
			if ((clients.size() == 0) || (clients.elementAt(0) != client)) {
				// only the first client gets the current status
			} 
			else {
				activate = true;
			}
			if (!activate) {
				// we can wait
				response = 100;
			}
		}
		return response;
	}

	/* (non-Javadoc)
	 * @see com.lanrerex.netmgr.StateMachine#setMode(int, boolean)
	 */
	@Override
	public void setMode(int mode, boolean flag) {
		if ( flag ) {
			NetManager.postEvent(11, mode);	
		} else  {
			NetManager.postEvent(12, mode);
			// check if there will be any client left and schedule check of status
			if ( clients.size() == 0 ) {
				stateTask.subscribe(30);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lanrerex.netmgr.StateMachine#isAllowed(int)
	 */
	@Override
	public boolean isAllowed(int type) {
		boolean allow = false;
		// Types at or above 11, other than 30, are never allowed. A status of 0 or one of 5, 8,
		// 10, the codes dispatch() can handle, permits the request.
		if (type < 11 || type == 30) {
			int response = getCurrentStatus();
			if (response != 0) {
				boolean usable;
				switch (response) {
				case 5:
				case 8:
				case 10:
				usable = true;
				break;
				default:
				usable = false;
				break;
				}
				if (!usable) {
					return allow;
				}
			}
			allow = true;
		}
		return allow;
	}
	
	/* (non-Javadoc)
	 * @see com.lanrerex.netmgr.StateMachine#accept(android.content.Intent)
	 */
	@Override
	public boolean accept(Intent intent) {
		boolean result = true;
		// get the action in order to apply decision making logic to each broadcast
		String action = intent.getAction();
		if ("com.lanrerex.app.vnotes.AIRPLANE_MODE".equals(action)) {

			int id = intent.getIntExtra("Data1", 1);
			boolean enabled = intent.getBooleanExtra("Data2", false);
			
			// The id extra defaults to 1, so an intent without it is still applied.
			if (id == 1 || id == -2) {
				// report airplane mode to corresponding handler
				if(airplaneHandler != null) {
					airplaneHandler.updateState(enabled);
				}
				DebugLog.logInfo(23, "Airplane mode " + (enabled ? "On" : "Off"));
			}
		}
		// android specific intent. Report network status changes
		else if ("com.lanrerex.app.vnotes.CONNECTIVITY_ACTION".equals(action)) {
		    NetworkInfo info = (NetworkInfo) intent.getParcelableExtra("networkInfo");
		    // Connectivity intents without network info are reported as not handled.
		    if(info == null){
		    	return false;
		    }
		    
		    NetworkInfo.State state = NetworkInfo.State.UNKNOWN;
		    if(info != null){
		    	DebugLog.logDebug(23, "DEVICE_CONNECTIVITY_ACTION " 
		    						+ info.getTypeName() + " " 
		    						+ info.getDetailedState());
		    	state = info.getState();
		    }
		    switch (NetworkStateMonitor.toNetworkCode(info.getType())) {
		    case 1:
		    	if (wifiHandler != null) {
		    		// Any state other than CONNECTED, including UNKNOWN, counts as no signal for
		    		// the wifi condition.
		    		wifiHandler.setNoSignal(!NetworkInfo.State.CONNECTED.equals(state));
				}		    	
		    	if (NetworkInfo.State.CONNECTED.equals(info.getState())) {
		    		// Makes sure the manager and its dispatcher exist before postEvent() uses
		    		// them.
		    		NetManager.getInstance();
					NetManager.postEvent(13, info.getType());
		    	}
		    	break;
			// Only the network code 1 is handled here; other network types report the intent as
			// not handled.
			default:
				result = false;
			}
		}
		else if ("com.lanrerex.app.vnotes.SERVICE_STATE".equals(action)) {
			int id  =   intent.getIntExtra("Data1", 0);
			int data = 	intent.getIntExtra("Data2", 0);
			boolean active = false;
			if(id == 0) {
				// Emergency-only state is checked only for id 0; other ids leave the handler
				// unchanged but the intent still counts as handled.
				active = data == ServiceState.STATE_EMERGENCY_ONLY;
				DebugLog.logInfo(23, "Emergency Only " + (active ? "On" : "Off"));
				if (active) {
					if(serviceStateHandler != null) {
						serviceStateHandler.updateState(true);
					}
				}
				else if (serviceStateHandler != null) {
					serviceStateHandler.updateState(false);
				}
			}
		}
		else {
			result = false;
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.lanrerex.netmgr.StateMachine#dispatch(com.lanrerex.integration.CommandListener, int)
	 */
	@Override
	public boolean dispatch(CommandListener listener, int type) {
		boolean accept = false;
		switch (type) {
		case 5:
			// Only status codes 5, 8 and 10 have a condition that can handle the request; others
			// return false, and NetSession then fails activation.
			accept = gprsHandler.handle(listener);
			break;
		case 8:
			accept = voiceHandler.handle(listener);
			break;
		case 10:
			accept = wifiHandler.handle(listener);
			break;
		default:
			break;
		}
		return accept;
	}
	
	/* (non-Javadoc)
	 * @see com.lanrerex.netmgr.StateMachine#initialize()
	 */
	@Override
	public void initialize() {
		
		//
		// Cancel any subscriptions to the state check task.
		//
		EventDispatcher.cancelTimers(3407873, stateTask);
		//
		// If not previously initialized.
		//
		if (false == scheduled) {
			//
			// Mark the state monitor as having been initialized.
			//
			scheduled = true;
			
			// initiate status update to refresh state
			reset(false);
			// Paired with NetStateTask.handle(), which removes these listeners and clears
			// scheduled so the next initialize() adds them again.
			NetworkStateMonitor.getInstance().addListener(15, this);
		}
		
	}
	
	/* (non-Javadoc)
	 * @see com.lanrerex.netmgr.StateMachine#deactivate(com.lanrerex.netmgr.NetSession)
	 */
	@Override
	public void deactivate(NetSession client) {
		for (int i = clients.size() - 1; i >= 0; i--){
			NetSession tmp = (NetSession)clients.elementAt(i);
			if (tmp == client) {
				clients.remove(i);
				break;
			}
		}
		// refresh
		if (clients.size() > 0) {
			((NetSession)clients.elementAt(0)).onStop(getCurrentStatus());
		}
		else {
			// we have no clients - so stop state monitoring
			stateTask.subscribe(30);
		}	
	}
	
	/* (non-Javadoc)
	 * @see com.lanrerex.netmgr.StateMachine#shutdown()
	 */
	@Override
	public void shutdown() {
		stateTask.subscribe(30);
	}
	
	/* (non-Javadoc)
	 * @see com.lanrerex.netmgr.StateMachine#registerListeners()
	 */
	@Override
	public void registerListeners() {
		// Each condition is registered with its own blocker id; destroy() removes the same six.
		setBlocker (airplaneHandler, 1);
		setBlocker (wifiHandler, 9);
		setBlocker (dataHandler, 8);
		setBlocker (serviceStateHandler, 2);
		setBlocker (voiceHandler, 7);
		setBlocker (gprsHandler, 4);
		reset(true);
	}

	/* (non-Javadoc)
	 * @see com.lanrerex.netmgr.StateMachine#destroy()
	 */
	@Override
	public void destroy() {
		// first try to stop all the activity
		cleanup();
		// destroy all blockers
		removeBlocker(airplaneHandler);
		removeBlocker(wifiHandler);
		removeBlocker(dataHandler);
		removeBlocker(serviceStateHandler);
		removeBlocker(voiceHandler);
		removeBlocker(gprsHandler);
		// Remove the check state task subscription if any.
		EventDispatcher.cancelEventsFor(stateTask);
		EventDispatcher.cancelTimersFor(stateTask);
		EventDispatcher.removeListener(3407872, stateTask);
		instance = null;
	}
	
	/* (non-Javadoc)
	 * @see com.lanrerex.netmgr.StateMachine#refresh()
	 */
	@Override
	public void refresh() {
		//
		// This method does not compute the current status,
		// it just broadcasts the current status.
		//
		
		//
		// If there are any network monitor clients.
		//
		if (clients.size() > 0) {
			//
			// Refresh.
			//
			(((NetSession)clients.elementAt(0))).onStop(getCurrentStatus());
		}
		// The status is also posted to the manager's subscribers even when no session is waiting.
		NetManager.postEvent(14, getStatusCode());
	}
}
