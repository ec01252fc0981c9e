/*
 * Asks for a network of a given type by posting work to the service's Handler. start posts a
 * NetRequestCallback that replaces the request's NetActivator, and finish posts a NetDoneRunnable
 * that stops it. Both log and skip the post when the service has no handler. Exceptions from
 * posting are logged, not thrown.
 */
package com.lanrerex.integration.connectivity;

import android.os.Handler;

import com.lanrerex.integration.ServiceListener;
import com.lanrerex.integration.app.CM_Service;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.blocking.NetActivator;
import com.lanrerex.blocking.NetManager;

public final class NetRequest {

    int netType;
    ServiceListener listener;
    NetActivator worker;

    public NetRequest(int type) {
        netType = type;
    }

    /**
     * Returns true as soon as the callback is posted, so the activator starts later on the
     * handler's thread; returns false when there is no handler or posting throws.
     */
    public final boolean start() {
        Handler handler = CM_Service.getHandler();
        try {
            Logger.assertTrue(handler != null);
            if (handler != null)
                handler.post(new NetRequestCallback(this));
            else {
                Logger.logError(23, "askNetwork when service not running", new Object[0]);
                return false;
            }
        } catch (Exception e) {
            Logger.logError(5, new StringBuilder().append("SM_NetRequest ").append(e).toString(), new Object[0]);
            return false;
        }

        return true;
    }

    /**
     * The listener is stored before the check, so it stays set even when NetManager has no current
     * machine and false is returned.
     */
    public final boolean start(ServiceListener l) {
        listener = l;

        com.lanrerex.blocking.BlockingStateMachine manager = NetManager.getCurrent();

        return manager != null ? start() : false;
    }

    public final void finish() {
        Handler handler = CM_Service.getHandler();
        try {
            Logger.assertTrue(handler != null);
            if (handler != null)
                handler.post(new NetDoneRunnable(this));
            else {
                Logger.logError(23, "netDone when service not running", new Object[0]);
            }
        } catch (Exception e) {
            Logger.logError(5, new StringBuilder().append("SM_NetRequest ").append(e).toString(), new Object[0]);
        }
    }
}
