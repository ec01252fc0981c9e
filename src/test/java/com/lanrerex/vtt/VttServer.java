package com.lanrerex.vtt;

import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.config.ConfigStore;

import java.io.IOException;

import standin.rest.VttRestStandIn;

/** Tests' fixture: the REST stand-in offering two plans, and fresh settings of a provisioned device pointing at it. */
public final class VttServer {
    private VttServer() {
    }

    public static VttRestStandIn start(String mdn) throws IOException {
        VttRestStandIn server = new VttRestStandIn();
        server.addPlan(new VttRestStandIn.Plan(11, "Basic", "1.99", 1));
        server.addPlan(new VttRestStandIn.Plan(12, "Unlimited", "4.99", 2));
        server.start();
        // the two config singletons share one set of tables
        ConfigStore.reset2();
        ConfigHost.reset();
        ConfigStore.getInstance().setString(6144, 0, server.baseUrl());
        // the device's number and NAI
        ConfigStore.getInstance().setString(0, 0, mdn);
        ConfigStore.getInstance().setString(1, 0, mdn);
        return server;
    }
}
