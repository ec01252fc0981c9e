package com.lanrerex.response;

import com.lanrerex.runtime.Notifier;
import com.lanrerex.runtime.Validator;

/**
 * Forwards debug commands to the session.
 */

public final class SessionBinder implements Validator
{
    protected VttService target;

    final VttService session;

    protected SessionBinder (VttService _session)
    {
        super();
        session = _session;
    }

    /**
     * Sets the session that handles the commands and registers this binder.
     */
    public final void bind (VttService _target)
    {
        // The target is set before registering so no command arrives while it is still null.
        target = _target;
        Notifier.getInstance();
        Notifier.registerHandler( this, 8);
    }

    /**
     * Passes the command to the session's debug command handler.
     */
    @Override
    public final boolean handleCode( String command )
    {
        // The result of the session's command handler is returned as the validation result.
        return target.handleDebugCommand( command );
    }

}
