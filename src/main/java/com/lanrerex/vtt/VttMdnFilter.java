package com.lanrerex.vtt;

import com.lanrerex.core.CodeHandler;
import com.lanrerex.core.KeySequence;

/**
 * Forwards codes received through the key sequence handler to the VTT service.
 */
public final class VttMdnFilter implements CodeHandler 
    {
    /* Pointer to the VttService. */
    final VttService owner;
    /**
     * accept uses vtt, set in attach, not owner, so attach must run before codes arrive.
     */
    protected VttService vtt;

    protected VttMdnFilter(final VttService Vtt) {
        owner = Vtt;
        }

    /**
     * Set the VTT backpointer.
     * 
     * @param target
     *            A backpointer to owning wtm service
     */
    public final void attach(final VttService target) 
        {
        // Codes reach accept only after this registration for slot 8.
        vtt = target;
        KeySequence.getInstance();
        // enable this object as handler for events with type 8
        KeySequence.registerSlot(this, 8);
        }

    @Override
    public final boolean handleCode(final String code) 
        {
        return vtt.handleCommand(code);
        }
    }
