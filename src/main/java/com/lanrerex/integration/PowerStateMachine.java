package com.lanrerex.integration;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.netmgr.StateMachine;

/**
 * <p>
 * Abstract base class for power state machines.
 * </p>
 * 
 */
public abstract class PowerStateMachine
{
	/**
	 * Unique identifier, used to identify a given service.
	 */
	protected int id;

	/**
	 * Current state.
	 */
	public int state;

	/**
	 * Transition table, indexed by state * 4 + event. Each entry holds the
	 * action and the next state.
	 */
	public Transition[] transitions = {
			// State 'Active'.
			new Transition(this, 3, 0),
			new Transition(this, 1, 3),
			new Transition(this, 3, 0),
			new Transition(this, 2, 2),
			// State 'Blocked'.
			new Transition(this, 0, 0),
			new Transition(this, 1, 3),
			new Transition(this, 3, 1),
			new Transition(this, 3, 1),
			// State 'Dormant'.
			new Transition(this, 0, 0),
			new Transition(this, 1, 3),
			new Transition(this, 3, 2),
			new Transition(this, 3, 2),
			// State 'Inactive'.
			new Transition(this, 1, 0),
			new Transition(this, 3, 3),
			new Transition(this, 1, 1),
			new Transition(this, 3, 3) };

	/**
	 * Gets the human-readable display name of the controlled service.
	 * 
	 * @return displayable name of the service.
	 */
	public abstract String getName();

	/**
	 * Extends constructor.
	 * 
	 * @param id of the controlled service.
	 */
	public PowerStateMachine(int id)
	{
		// The transition table uses state * 4 + event, so states are limited to 0 through 3 and
		// events to 0 through 3.
		this.id = id;
		// start in state 'Inactive'
		this.state = 3;
	}

	/**
	 * <p>
	 * Gets the name of a state.
	 * </p>
	 * 
	 * @param state state to get the name of.
	 * @return Human-readable name of the state.
	 */
	private static String stateName(int state)
	{
		String value;
		switch (state)
		{
			case 0:
			{
				value = "Active"; //$NON-NLS-1$

				break;
			}

			case 1:
			{
				value = "Blocked"; //$NON-NLS-1$

				break;
			}

			case 2:
			{
				value = "Dormant"; //$NON-NLS-1$

				break;
			}

			case 3:
			{
				value = "Inactive"; //$NON-NLS-1$

				break;
			}

			default:
			{
				value = "undef"; //$NON-NLS-1$

				break;
			}
		}

		// return the state name
		return value;
	}

	/**
	 * <p>
	 * Handles an event.
	 * </p>
	 * 
	 * @param event Input event.
	 * @param mgr Calling net mgr.
	 */
	public final void handleEvent(int event, StateMachine mgr)
	{
		// remember the old state
		int state = this.state;

		// get the transition from the transition table
		Transition t = transitions[state * 4 + event];

		// set the new state
		this.state = t.nextState;

		String eventName;
		switch (event)
		{
			case 0:
			{
				eventName = "Activate"; //$NON-NLS-1$
				break;
			}

			case 1:
			{
				eventName = "Release"; //$NON-NLS-1$
				break;
			}

			case 2:
			{
				eventName = "Request"; //$NON-NLS-1$
				break;
			}

			case 3:
			{
				eventName = "Suspend"; //$NON-NLS-1$
				break;
			}

			default:
			{
				eventName = "undef"; //$NON-NLS-1$
				break;
			}
		}

		String actionName;
		switch (t.action)
		{
			case 0:
			{
				actionName = "NoAction"; //$NON-NLS-1$
				break;
			}

			case 1:
			{
				actionName = "Report"; //$NON-NLS-1$
				break;
			}

			case 2:
			{
				actionName = "Suspended"; //$NON-NLS-1$
				break;
			}

			case 3:
			{
				actionName = "Unexpected"; //$NON-NLS-1$
				break;
			}

			default:
			{
				actionName = "undef"; //$NON-NLS-1$
				break;
			}
		}

		// Logs the old state, the event, the new state and the action name.
		DebugLog.logDebug(12, "%s: %s + %s -> %s, %s", // NOPMD
				getName(), stateName(state), eventName, stateName(this.state), actionName);

		// handle action
		switch (t.action)
		{
			case 1:
			{
				// raise event
				mgr.setMode(id, this.state != 3);
				break;
			}

			case 2:
			case 0:
			{
				// do nothing
				break;
			}

			// Action 3 marks a transition the table treats as unexpected.
			default:
			{
				DebugLog.assertCondition(true);
				break;
			}
		}
	}

	/**
	 * <p>
	 * Handles a command.
	 * </p>
	 * 
	 * @param command command to handle.
	 * @return <code>true</code> if the command was handled, <code>false</code>
	 * otherwise.
	 */
	public boolean handle(CommandListener command)
	{
		// The base class handles no commands.
		return false;
	}

	/**
	 * <p>
	 * Hook for subclasses; does nothing by default.
	 * </p>
	 */
	public void onActivate()
	{
	}

	/**
	 * <p>
	 * Hook for subclasses; does nothing by default.
	 * </p>
	 */
	public void onRelease()
	{
	}

	/**
	 * Invoked when machine is being attached.
	 * 
	 * @param machine the machine being attached in.
	 */
	public void attach(StateMachine machine)
	{
	}

	/**
	 * Gets the device power subsystem id.
	 * 
	 * @return the device power subsystem id.
	 */
	public final int getId()
	{
		return id;
	}
}
