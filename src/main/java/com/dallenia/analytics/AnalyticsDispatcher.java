/*
 * Lets only one network request run at a time, using a static connectionState shared by all
 * instances. lookup creates a NetRequest from NetRequestRegistry only while the state is 0, and
 * otherwise returns null. notifyMessage marks the state busy (1) and starts the request with a
 * ForwardingCallback that wraps the listener; when start returns false, it reports onStarted(1)
 * straight to the listener. notifyState finishes the request and returns the state to 0, so lookup
 * works again.
 */
package com.dallenia.analytics;

import com.lanrerex.integration.connectivity.NetRequest;
import com.lanrerex.integration.connectivity.NetRequestRegistry;
import com.lanrerex.integration.ServiceListener;
import com.lanrerex.integration.StateListener;

public final class AnalyticsDispatcher
                   extends Object
                    implements StateListener

  {
           private static int connectionState = 0;

             @Override
             public final void notifyState(NetRequest netrequest, int i)
                   {
                      if(netrequest != null)
                         netrequest.finish();
                      connectionState = 0;
                    }

             @Override
             public final void notifyMessage(NetRequest netrequest, ServiceListener servicelistener)
                 {
                     connectionState = 1;
                     if(netrequest != null)
                      {
                         ForwardingCallback forwardingcallback = new ForwardingCallback(netrequest, servicelistener);
                       if(!(forwardingcallback.connection.start(forwardingcallback)))
                             forwardingcallback.onStarted(1);
                      }
                 }

            @Override
            public final NetRequest lookup(int i)
               {
                 Object obj = null;
                 if (connectionState == 0)
                  obj = NetRequestRegistry.create(i);
                  return (NetRequest) obj;
                 }

 }
