/*
 * Wraps a ServiceListener for one NetRequest. The dispatcher starts the request with this object,
 * and each start or stop code is passed to the delegate after codes 0 and 10 are both reported as
 * 0. For example, 10 becomes 0, while 1 passes through unchanged.
 */
package com.dallenia.analytics;

import com.lanrerex.integration.connectivity.NetRequest;
import com.lanrerex.integration.ServiceListener;

public final class ForwardingCallback extends Object
                               implements com.lanrerex.integration.ServiceListener
{
    ServiceListener delegate;
     NetRequest connection;


      @Override
      public final void onStarted(int i)
       {
        if(i == 0 || i == 10)
        i = 0;
          delegate.onStarted(i);
        }

        @Override
        public final void onStopped(int i)
       {
           if(i == 0 || i == 10)
           i = 0;
            delegate.onStopped(i);
        }

          public ForwardingCallback(NetRequest netrequest, ServiceListener servicelistener)
          {
           connection = netrequest;
           delegate = servicelistener;
          }
  }
