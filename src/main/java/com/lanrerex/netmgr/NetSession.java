package com.lanrerex.netmgr;

import com.lanrerex.runtime.EventDispatcher;
import com.lanrerex.runtime.EventListener;
import com.lanrerex.integration.CommandListener;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.network.NetworkStateMonitor;

/**
 * Client session that requests network access through NetManager
 */
public final class NetSession implements EventListener, CommandListener {
	/* tells whether network is ready (or not) */
	public static boolean isNetReady() {
		return NetManager.isNetworkAvailable();
	}
	
	// internal constants
	final static int EVENT_REGISTER = EventDispatcher.groupOf(31);
	/**
	 * Event ids are consecutive after EVENT_REGISTER, so all three share one subscription range;
	 * changing the offsets changes which events this session receives.
	 */
	final static int EVENT_ACTIVATE = EVENT_REGISTER + 1;
	final static int EVENT_NET_CHANGE = EVENT_REGISTER + 2;
	
	// current active net type
	int currentNet = 0;

	// current active net handler
	StateMachine activeHandler = null;
	
	// current net handler
	StateNotifier netHandler;
	
	// current state 
	int state = 0;
	// our client id
	int clientId = 0;
	// listener we use for communication with caller 
	CommandListener listener;
	// net manager object
	NetManager netMgr = null;
	// event dispatcher
	EventDispatcher dispatcher = null;
	
	/**
	 * Switches to the active state and notifies the caller.
	 * @param Data1 result code passed to the caller
	 */
	private void activate(int Data1) {
		// we are not activated yet
		if (state != 5 /*fullactive*/) {
			// Only states 2 to 4 may lead here; reaching this from state 0, 1 or 3 after a failure
			// means the caller skipped registration steps.
			DebugLog.assertCondition( state >= 2 && state <=4 );
			this.state = 5 /*fullactive*/;
			// reset selected network
			currentNet = 0;
			DebugLog.logDebug(12,"OnActivate %d", Data1);
			// callback caller
			dispatcher.postEvent(EVENT_ACTIVATE, this, Data1, 0);
		}
		else {
			DebugLog.logDebug(12,"OnActivate ignored %d", Data1);
		}
	}
	
	/**
	 * Gets client Id
	 * @return
	 */
	public int getClientId(){
		return clientId;
	}
	
	/* (non-Javadoc)
	 * @see com.lanrerex.integration.CommandListener#onStart(int)
	 */
	@Override
	public void onStart(int net_id) {
		// accept this notification only in this state
		if (state == 4 /*wait for net*/) {
			// Net id 0 means the route is ready without a specific network, so it activates
			// regardless of currentNet.
			if (net_id == 0) {
				activate(net_id);
			}
			else if (currentNet == net_id) {
				// force to be active
				activate(net_id);
			}
			else {
				// wrong net is activated
				onStop(net_id);
			}
		}
		else {
			DebugLog.logDebug(12,"OnMakeNetGranted state: %d", state);
		}		
	}

	/* (non-Javadoc)
	 * @see com.lanrerex.event.EventListener#dispatchEvent(int, java.lang.Object, int, int)
	 */
	@Override
	public void handleEvent(int event, Object sender, int Data1, int Data2) {
		// The dispatcher delivers events to every subscriber, so each session ignores events
		// posted by other sessions.
		if (sender != this) {
			return;
		}
		DebugLog.logDebug(12,"Event %d %d", event, Data1);
		// Callbacks run under the session lock so release() cannot clear the listener between the
		// null check and the call.
		synchronized (this) {
			if (event == EVENT_ACTIVATE) {
				if (listener != null) {
					listener.onStart(Data1);
				}
			}
			if (event == EVENT_NET_CHANGE) {
				if (listener != null) {
					listener.onStop(Data1);
				}
			}
		}
	}
	
	/**
	 * Registers listener
	 * @param listener
	 */
	public void register(CommandListener listener, int client_id) {
		this.listener = listener;
		this.clientId = client_id;
		// Registration advances through states 0, 1 and 2 in one call; each block falls into the
		// next when its step succeeds, so a session left in state 1 retries signup on the next
		// register().
		if (state == 0) {
			if (netMgr == null) {
				netMgr = NetManager.getInstance();
			}
			if (dispatcher == null) {
				dispatcher = EventDispatcher.getInstance();
			}
			dispatcher.addListener(EVENT_REGISTER, this);
			state = 1;
		}
		if (state == 1) {
			// try to signup
			netHandler = NetManager.getRouteFor(this);

			if (netHandler != null) {
				DebugLog.logDebug(12, "%d reg", clientId);
				// we registered network user
				state = 2;
			}
			// Send error and return.
			else {
				DebugLog.logError(12, "%d failed reg", clientId);
				// Code 121 is reported to the caller as the result; activate() still moves to
				// state 5 only from states 2 to 4, so from state 1 the assertion fires.
				activate(121);
			}
		}		
		if (state == 2) {
			int net_id = 121;
			DebugLog.assertCondition(netHandler != null);
			boolean found = false;
			StateMachine[] handlers = NetManager.getHandlers();
			if ( handlers != null ) {
				// The handler whose state id matches the current network type is preferred;
				// otherwise the manager's default active handler is used. If no handler activates,
				// 121 goes to onStop, which fails it through the default case.
				int type = NetworkStateMonitor.getInstance().getActiveNetworkType();
				for(int i=0; i<handlers.length; ++i) {
					if ((handlers[i] != null) && (handlers[i].getStateId() == type)) {
						found = true;
						net_id = handlers[i].activate(this);
						activeHandler = handlers[i];
						break;
					}
				}
				if (!found) {
					StateMachine handler = NetManager.getActiveHandler();
					if (handler != null) {
						net_id = handler.activate(this);
						activeHandler = handler;
					}
				}
			}
			onStop(net_id);
		}
	}

	/* (non-Javadoc)
	 * @see com.lanrerex.integration.CommandListener#onStop(int)
	 */
	@Override
	public void onStop(int net_id) {
		boolean fail = false;

		// Once fully active, any further result is forwarded to the client as a network change
		// rather than re-running the state machine.
		if (state == 5) {
			DebugLog.logDebug(12,"OnNetChange %d", net_id);
			// notify client about network change
			if (dispatcher != null) {
				dispatcher.postEvent(EVENT_NET_CHANGE, this, net_id, 0);
			}
			return;
		}
		// a released session ignores late results
		if (state == 7) {
			return;
		}
		switch (net_id) {
		case 0 :
			activate(net_id);
			break;
		case 1 :
		case 2 :
		case 6:	
			fail = true;
			break;
		case 3:
		case 4:
		case 100:			
			DebugLog.logDebug(12,"Queued %d", net_id);
			// accepted, waiting for change
			this.state = 3; 
			break;
		case 5:	
		case 7:
		case 8:	
		case 10:
			// A repeated id for the network already requested leaves the session waiting in state
			// 4 instead of dispatching again.
			if (currentNet != net_id) {
				currentNet = net_id;
				this.state = 4; // wait for it
				if (activeHandler != null) {
					if (!activeHandler.dispatch(this,net_id)) {
						fail = true;
					}
					else {
						DebugLog.logDebug(12,"Activating %d", net_id);
					}
				}
				else {
					fail = true;
				}
			}
			else {
				DebugLog.assertCondition(state == 4);
			}
			break;
		default:
			DebugLog.assertCondition(false);
			fail = true;
			break;
		}
		// Failure still calls activate() so the caller always gets exactly one start callback
		// carrying the result code.
		if (fail) {
			activate(net_id);
		}
		
	}

	/**
	 * Called by client to indicate that it done with network 
	 */
	public void release(){
		synchronized (this) {
			// Handlers are only activated from state 3 on, so earlier states have nothing to
			// deactivate.
			if ((state >= 3) && (netHandler != null)) {
				if (activeHandler != null) {
					activeHandler.deactivate(this);
				}
			}
			if ((state > 0) && (dispatcher != null)) {
				EventDispatcher.removeListener(EVENT_REGISTER, this);
				dispatcher = null;
			}
			// State 7 is outside every range the other methods accept, so a released session
			// ignores later notifications.
			state = 7;
			listener = null;
			netMgr = null;
			netHandler = null;
		}
	}
}
