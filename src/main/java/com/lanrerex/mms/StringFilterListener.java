package com.lanrerex.mms;

import com.lanrerex.runtime.Notifier;
import com.lanrerex.runtime.Validator;

/**
 * StringFilterListener registers with the Notifier and passes the strings it
 * receives on to an MmsService.
 */
public final class StringFilterListener implements Validator {

    protected MmsService target;

    final MmsService parent;

    protected StringFilterListener (MmsService _parent) {
        this.parent = _parent;
    }

    /**
     * Sets the associated string listener and registers with the Notifier.
     * 
     * @param target the associated string listener.
     */
    public final void setTarget (MmsService target) {
        this.target = target;
        Notifier.getInstance();
        // Registration happens on every call, so calling setTarget twice may register this
        // listener twice. The constant 2 is passed to the Notifier as the listener class.
        Notifier.registerHandler(this, 2);
    }

    /**
     * Passes the command string to the associated string listener.
     * 
     * @param command the command string.
     * @return the result of the associated string listener.
     */
    @Override
    public final boolean handleCode (String command) {
        // setTarget must be called first; otherwise target is null and this call throws.
        return this.target.handleCommand(command);
    }
}
