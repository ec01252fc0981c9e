package com.lanrerex.netmgr;

/**
 * Class NetRoute pairs a route handler with its options
 */
public final class NetRoute {
		/** obligatory interface to network */
		public StateNotifier handler;
		
		/** remembered opitons for this route */
		public int[] types;
		
			
		/**
		 * constructor 
		 */
		NetRoute(StateNotifier hd, int[] types){
		    // The array is stored as passed, so the route shares it with the caller.
		    this.handler = hd;
		    this.types = types;
		}
	}
