/*
 * Holds, in static fields, the nine priority request groups, the provider array and a default
 * provider shared by all activators. init() creates two providers, starts monitoring on each,
 * makes the first one the default and then runs the registered net requests; shutdown() stops the
 * providers and drops them. findProvider picks the provider whose blocker id matches the active
 * network type. notifyProvider translates event codes into provider state codes and asks the
 * matching provider whether the state is allowed. The singleton instance has no fields of its own.
 */
package com.lanrerex.blocking;

import com.lanrerex.core.EventManager;
import com.lanrerex.integration.connectivity.NetRequestRegistry;
import com.lanrerex.integration.connectivity.NetworkMonitor;
import com.lanrerex.integration.logging.Logger;

public final class NetManager {
    protected static NetManager instance = null;
    protected static EventManager eventBus;
    protected static BlockingStateMachine current = null;
    protected static BlockingStateMachine providers[] = null;
    /**
     * One slot for each priority from 0 to 8, and each slot's group is created with its own index.
     */
    protected static ProviderSlot slots[] =
    {
        new ProviderSlot(new BlockRequest(0) , new int[] {1, 0}),
        new ProviderSlot(new BlockRequest(1) , new int[] {1, 0}),
        new ProviderSlot(new BlockRequest(2) , new int[] {1, 0}),
        new ProviderSlot(new BlockRequest(3) , new int[] {1, 0}),
        new ProviderSlot(new BlockRequest(4) , new int[] {1, 0}),
        new ProviderSlot(new BlockRequest(5) , new int[] {1, 0}),
        new ProviderSlot(new BlockRequest(6) , new int[] {1, 0}),
        new ProviderSlot(new BlockRequest(7) , new int[] {1, 0}),
        new ProviderSlot(new BlockRequest(8) , new int[] {1, 0})
    };

    public static BlockRequest getGroup(int id)
    {
        Logger.assertTrue((id >= 0 && id < slots.length));
        // An out-of-range id fails the assertion and yields null.
        return id >= 0 && id < slots.length ? slots[id].group : null;
    }

    public static NetManager getInstance()
    {
        if(instance == null)
        {
            Logger.logDebug(1, "Creating CM_NetMgr instance");
            instance = new NetManager();
            // post() depends on the event bus being set here, on first creation of the instance.
            eventBus = EventManager.getInstance();
        }
        return instance;
    }

    public static void post(int param, int data1, int data2)
    {
        // The null source means NetActivator.handleEvent ignores these events.
        eventBus.queueEvent(param, null, data1, data2);
    }

    public static BlockingStateMachine getCurrent()
    {
        return current;
    }

    public static boolean notifyProvider(int nGroupID, int nEventID, int nInfo)
    {
        boolean fRet = false;
        BlockingStateMachine provider = null;
        BlockRequest grp = getGroup(nGroupID);

        if(grp != null)
        {
            // Codes 2 to 8 are remapped; for example 2 becomes 4, 3 becomes 2 and 8 becomes 11.
            // Code 0, and any code not listed, passes through unchanged.
            switch(nEventID)
            {
                case 0:
                    nEventID = 0;
                    break;
    
                case 2:
                    nEventID = 4;
                    break;
    
                case 3:
                    nEventID = 2;
                    break;
    
                case 4:
                    nEventID = 6;
                    break;
    
                case 5:
                    nEventID = 7;
                    break;
    
                case 6:
                    nEventID = 8;
                    break;
    
                case 7:
                    nEventID = 9;
                    break;
    
                case 8:
                    nEventID = 11;
                    break;
            }
    
            BlockingStateMachine[] arrProviders = grp.manager.getProviders();
            if(arrProviders != null)
            {
                for(int i = 0; i < arrProviders.length; i++)
                {
                    // The provider is selected by blocker id equal to nInfo. The method returns
                    // false when the group id is invalid or no provider matches.
                    if(arrProviders[i] != null && arrProviders[i].getBlockerId() == nInfo)
                    {
                        provider = arrProviders[i];
                        break;
                    }
                }
            }
    
            if(provider != null)
            {
                // Example: event 6 is mapped to 8, so a WifiProvider target answers true only if
                // its computeState is 0, 5, 8 or 11.
                fRet = provider.isAllowedInState(nEventID);
            }
        }

        return fRet;
    }

    public static BlockingStateMachine[] getProviders()
    {
        return providers;
    }

    public static void init()
    {
        // Allocate and start the monitors.
        providers = new BlockingStateMachine[2];
        providers[0] = BlockingManager.getInstance();
        providers[0].startMonitoring();
        providers[1] = WifiProvider.getInstance();
        providers[1].startMonitoring();

        Logger.assertTrue(true);
        current = providers[0];

        // Runs after the providers exist, so requests started here can find an owner.
        NetRequestRegistry.runAll();
    }

    public static void shutdown() {
        if(providers != null) {
            for(int i = 0; i < providers.length; i++)
            {
                if(providers[i] != null)
                    providers[i].stopMonitoring();
                providers[i] = null;
            }
        }
        providers = null;
        current = null;
        // A later getInstance creates a new instance, but the providers stay null until init runs
        // again.
        instance = null;
    }

    public static BlockingStateMachine findProvider() {
        BlockingStateMachine provider = null;

        // Find the provider we are supposed to use.
        if(providers != null) {
            int type = NetworkMonitor.getInstance().getActiveNetworkType();

            for(int i = 0; i < providers.length; i++)
            {
                if(providers[i] != null && providers[i].getBlockerId() == type) {
                    provider = providers[i];
                    break;
                }
            }

            // With no match, the default provider is used; after init that is providers[0].
            if(provider == null) {
                provider = current;
            }
        }

        return provider;
    }
    public static int getNetType()
    {
        return NetworkMonitor.getInstance().getActiveNetworkType();
    }
    public static boolean hasNetwork()
    {
        return NetworkMonitor.getInstance().isNetworkConnected();
    }
}
