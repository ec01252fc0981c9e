package com.lanrerex.netmgr;

import com.lanrerex.runtime.EventDispatcher;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.network.NetworkStateMonitor;

/** 
 * Network manager main class
 */
public final class NetManager {
	/** net manager singleton instance */
	protected static NetManager instance = null;

	/** active handler */
	protected static StateMachine activeHandler = null;
	
	/** Network handlers array */
    protected static StateMachine[] handlers = null;
    
    /** routes indexed by client id */
    protected static NetRoute[] routes  = {
		new NetRoute(new StateNotifier(0), new int[]{1, 0}),
		new NetRoute(new StateNotifier(1), new int[]{1, 0}),
		new NetRoute(new StateNotifier(2), new int[]{1, 0}),
		new NetRoute(new StateNotifier(3), new int[]{1, 0}),
		new NetRoute(new StateNotifier(4), new int[]{1, 0}),
		new NetRoute(new StateNotifier(5), new int[]{1, 0}),
		new NetRoute(new StateNotifier(6), new int[]{1, 0}),
    };
	
    /**
     * Get route for the given Id. 
     * @param client_id 
     * @return
     */
    public static StateNotifier getRoute(int client_id){
    	// Ids outside the route table assert in debug builds but return null, which callers treat
    	// as a failed registration.
    	DebugLog.assertCondition(client_id >= 0 && client_id < routes.length);
    	return ((client_id >= 0 && client_id < routes.length) ? routes[client_id].handler : null);
    }
    
    /**
     * Returns null when the session's client id has no route.
     */
    public static StateNotifier getRouteFor(NetSession user) {
		// request route, return null if request is not satisfiable
		int id = (user.getClientId());
		return getRoute(id);
    }
    
	/**
	 * @return instance of class NetManager
	 */
	public static NetManager getInstance() {
		if (instance == null) {
			
			DebugLog.logDebug(1, "Creating CM_NetMgr instance");
			
			instance = new NetManager();
			// The dispatcher is set only with the first instance; postEvent() before getInstance()
			// would dereference null.
			dispatcher = EventDispatcher.getInstance();
		}

		return instance;
	}
	protected static EventDispatcher dispatcher;

	/**
     * Send message
     * @param id message id
     * @param data
     */
    public static void postEvent(int id, int data) {
    	// Events are posted with a null sender, so NetSession instances, which filter on sender,
    	// never handle them.
    	dispatcher.postEvent(id,null, 0, data);
    }
    
    /**
     * Returns active handler
     * @return
     */
    public static StateMachine getActiveHandler() {
    	return activeHandler;
    }
	
    /**
     * Ask connection manager for network connection
     * @param client_id - client id
     * @param net_type - requested network type
     * @return true - if network handler enable request for network resource
     */
    public static boolean requestNetType(int client_id, int net_type){
		boolean result = false;
		// just test for invalid options, additional info is ignored
		if (getRoute(client_id) != null) {
			/* translate requested connection type */
			switch (net_type) {
			// Requested connection types are remapped to handler status codes before asking the
			// handler, for example 2 becomes 4 and 8 becomes 10; unlisted values pass through
			// unchanged.
			case 0: net_type = 0; break;
			case 2: net_type = 4; break;
			case 3: net_type = 2; break;
			case 4: net_type = 6; break;
			case 5: net_type = 7; break;
			case 6: net_type = 8; break;
			case 7: net_type = 9; break;
			case 8: net_type = 10; break;
			default: break;
			}
			boolean found = false;
			StateMachine[] handlers = getHandlers();
			if ( handlers != null ) {
				int type = NetworkStateMonitor.getInstance().getActiveNetworkType();
				for(int i=0; i<handlers.length; ++i) {
					if ((handlers[i] != null) && (handlers[i].getStateId() == type)) {
						found = true;
						result = handlers[i].isAllowed(net_type);
						break;
					}
				}
				// Same selection as NetSession.register(): the handler matching the active network
				// type, else the default handler; with no handlers the answer is false.
				if (!found) {
					StateMachine handler = getActiveHandler();
					if (handler != null) {
						result = handler.isAllowed(net_type);
					}
				}
			}
		}
		return result;
	}
	
    /**
     * Gets array of handlers
     * @return
     */
    public static StateMachine[] getHandlers() {
    	return handlers;
    }
	/**
	 * Creating handlers
	 */
	public static void initHandlers(){
	    
	    // init handlers instances
	    handlers = new StateMachine[2];
	    
		// The first handler also becomes the default active handler used when no handler matches
		// the network type.
		handlers[0] = ConnectionStateManager.getInstance();
		handlers[0].registerListeners();
		activeHandler = handlers[0];
		handlers[1] = NetMonitor.getInstance();
		handlers[1].registerListeners();
		
		DebugLog.assertCondition(true);
	}
	
	/**
	 * Clearing all static objects
	 */
	public static void releaseHandlers(){
		if(handlers != null ){
	    	for(int i = 0; i < handlers.length; ++i){
	    		if(handlers[i] != null){
	    			handlers[i].destroy();
	    		}
	    		// Slots are cleared even when empty so no destroyed handler stays reachable
	    		// through an array reference kept by a caller.
	    		handlers[i] = null;
	    	}
    	}
    	handlers = null;
    	activeHandler = null;
    	// Clearing the instance lets the next getInstance() build a fresh manager and refetch the
    	// dispatcher.
    	instance = null;
	}
	
	/**
	 * Get active network type
	 * 
	 * @return - active network type
	 */
	public static int getNetworkType() {
		return NetworkStateMonitor.getInstance().getActiveNetworkType();
	}
	
	/**
	 * Get state of the network
	 * 
	 * @return - true if connected
	 */
	public static boolean isNetworkAvailable() {
		return NetworkStateMonitor.getInstance().isNetworkConnected();
	}
}
