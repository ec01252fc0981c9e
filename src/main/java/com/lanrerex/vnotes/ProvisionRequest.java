/*
 * Logs an outgoing provision call under a fixed record code, with its two switches, automatic mode
 * and provisioning, each printed as true or false.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class ProvisionRequest extends MetricRecord
{
    public boolean autoMode;
    public boolean provisioning;

    public ProvisionRequest(boolean autoMode, boolean provisioning)
    {
        this.code = 810959447;
        this.autoMode = autoMode;
        this.provisioning = provisioning;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VN >Provision(auto %b, provisioning %b )", this.autoMode, this.provisioning);
    }
}
