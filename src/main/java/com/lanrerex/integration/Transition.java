package com.lanrerex.integration;

/**
 * Class Transition
 * Action and next state of one state transition
 */
public final class Transition
{
    //  State to which to transition
    public int nextState;
    //  Action
    public int action;
    /**
     * Set at construction and not read within this class.
     */
    final Object owner;

    /**
     * Action codes that ChannelState.handleEvent dispatches on.
     */
    public static final int NoAction = 0;
    public static final int Report = 1;
    public static final int Suspended = 2;
    public static final int Unexpected = 3;

    Transition(Object owner, int act, int next)
    {
    	this.owner = owner;
        action = act;
        nextState = next;
    }
}
