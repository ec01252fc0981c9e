package com.lanrerex.integration;

import com.lanrerex.blocking.BlockingStateMachine;
import com.lanrerex.integration.logging.Logger;

/**
 * Class ChannelState
 * 
 * Abstract  class
 */
public abstract class ChannelState {
    //  Private constants
    private static final int M_NUMSTATES = 4;

    //  State of the simple state machine
    public int state;
    //  Transition logic for the state machine, indexed by state * 4 + event
    public Transition[] transitions = new Transition[]{ 
            new Transition(this, Transition.Unexpected, STATE_ACTIVE),   //Active + Activate -> Active
            new Transition(this, Transition.Report, STATE_INACTIVE),     //Active + Release -> Inactive
            new Transition(this, Transition.Unexpected, STATE_ACTIVE),   //Active + Request -> Active
            new Transition(this, Transition.Suspended, STATE_DORMANT),   //Active + Suspend -> Dormant
            new Transition(this, Transition.NoAction, STATE_ACTIVE),     //Blocked + Activate -> Active
            new Transition(this, Transition.NoAction, STATE_INACTIVE),   //Blocked + Release -> Inactive
            new Transition(this, Transition.NoAction, STATE_BLOCKED),    //Blocked + Request -> Blocked
            new Transition(this, Transition.Unexpected, STATE_BLOCKED),  //Blocked + Suspend -> Blocked
            new Transition(this, Transition.NoAction, STATE_ACTIVE),     //Dormant + Activate -> Active
            new Transition(this, Transition.Report, STATE_INACTIVE),     //Dormant + Release -> Inactive
            new Transition(this, Transition.Unexpected, STATE_DORMANT),  //Dormant + Request -> Dormant
            new Transition(this, Transition.Unexpected, STATE_DORMANT),  //Dormant + Suspend -> Dormant
            new Transition(this, Transition.Report, STATE_ACTIVE),       //Inactive + Activate -> Active
            new Transition(this, Transition.Unexpected, STATE_INACTIVE), //Inactive + Release -> Inactive
            new Transition(this, Transition.Report, STATE_BLOCKED),      //Inactive + Request -> Blocked
            new Transition(this, Transition.Unexpected, STATE_INACTIVE)  //Inactive + Suspend -> Inactive
    };

    /**
     * Constant STATE_ACTIVE
     */
    public static final int STATE_ACTIVE = 0;
 
    /**
     * Constant STATE_DORMANT
     */
    public static final int STATE_DORMANT = 2;
 
    /**
     * Constant STATE_BLOCKED
     */
    public static final int STATE_BLOCKED = 1;
 
    /**
     * Constant STATE_INACTIVE
     */
    public static final int STATE_INACTIVE = 3;
    
    /**
     * Id passed back to the notifier whenever a transition reports availability.
     */
    protected int resourceId;

    /**
     *  Hook for derived classes; does nothing by default.
     */
    public void onSuspend()
    {
    	/* may or may not be implemented in derived class */
    }

    /**
     *  Hook for derived classes; does nothing by default.
     */
    public void onResume()
    {
    	/* may or may not be implemented in derived class */
    }

    /**
     * Constructor ChannelState
     * @param   res resource id
     */
    public ChannelState(int res)
    {
        // A new channel starts Inactive, so isActive() is false until an Activate or Request event
        // arrives.
        state = STATE_INACTIVE;
        resourceId = res;
    }

      
    /**
     * Method handleEvent
     * @param   int iEvent, BlockingStateMachine notifier
     * @return  Nothing
     */
    public void handleEvent(int iEvent, BlockingStateMachine notifier)
    {
        int currState = state;
        // The row is the current state and the column the event, four events per state. iEvent
        // must be 0 to 3, or the lookup reads another state's row or runs past the table. Example:
        // Inactive (3) + Request (2) gives entry 14, which reports and moves to Blocked.
        Transition trans = transitions[currState * M_NUMSTATES + iEvent];
        // The state is updated before the action runs, so the Report below sees the new state.
        state = trans.nextState;
        Logger.logDebug(12,"%s: %s + %s -> %s, %s",                
            getName(),setLogLevel(currState),                
            iEvent==0?"Activate":iEvent==1?"Release":iEvent==2?"Request":iEvent==3?"Suspend":"undef",                
             setLogLevel(state),                
             trans.action==0?"NoAction":trans.action==1?"Report":trans.action==2?"Suspended":trans.action==3?"Unexpected":"undef");  
        // Unexpected transitions reach the default branch, but the state has still changed as the
        // table says.
        switch(trans.action)
        {
            //  Ignore or wait until suspending is resolved
            case Transition.NoAction:
            case Transition.Suspended:
                break;
            
            case Transition.Report:
                // Reports false when moving to Inactive and true when leaving it, because Blocked
                // counts as active.
                notifier.notifyAvailability(resourceId, isActive());
                break;
           
            default:                
                Logger.assertTrue(true);
                break;
        }
    }
    
    /**
     * Method onReady
     * @param   BlockingStateMachine sm
     * @return  Nothing
     */
    public void onReady(BlockingStateMachine sm)
    {
    }

    /**
     * Method isActive
     * @param   Nothing
     * @return  boolean true if the resource State is not in inactive mode, false otherwise
     */
    public final boolean isActive()
    {
        // Active, Blocked and Dormant all count as active.
        return state != STATE_INACTIVE;
    }

    /**
     * Method accepts
     * @param   ServiceListener serviceListner
     * @return  boolean false by default
     */
    public boolean accepts(ServiceListener serviceListner)
    {
        return false;
    }

    /**
     * Its result opens each transition log line.
     */
    public abstract String getName();
    /**
     * Turns a state number into a name for the log only; values outside 0 to 3 give "undef".
     */
    private static String setLogLevel(int level) {
    	switch(level){
    	
    	case 0:
    		return "Active";
    	case 1:
			return "Blocked";
    	case 2:
    		return "Dormant";
    	case 3:
    		return "Inactive";
    	
    	
    	}
    	
		return "undef";
    	
    }
    public final int getResourceId() {
        return resourceId;
    }
    
}
