/*
 * Bridges the runtime Notifier to DmService: attach stores the service and registers this router
 * under 1, and handleCode then passes each command to DmService.handleCommand, so attach must run
 * before any code arrives.
 */
package com.lanrerex.dm;

import com.lanrerex.runtime.Notifier;
import com.lanrerex.runtime.Validator;

public final class CommandRouter implements Validator {
    protected DmService dmService;
    final DmService owner;

    protected CommandRouter(DmService service) {
        this.owner = service;
    }

    public final void attach(DmService service) {
        this.dmService = service;
        Notifier.getInstance();
        Notifier.registerHandler(this, 1);
    }

    @Override
    public final boolean handleCode(String command) {
        return this.dmService.handleCommand(command);
    }
}
