package com.lanrerex.integration.connectivity;

import com.lanrerex.integration.ServiceListener;
import com.lanrerex.blocking.NetActivator;

/**
 * Runs on the handler thread. It creates the activator and passes its start and stop reports to
 * the request's listener.
 */
final class NetRequestCallback
  implements ServiceListener, Runnable
{
  final NetRequest request;

  NetRequestCallback(NetRequest r)
  {
    request = r;
  }

  @Override
  public final void onStarted(int type)
  {
    request.listener.onStarted(type);
  }

  @Override
  public final void onStopped(int error)
  {
    request.listener.onStopped(error);
  }

  @Override
  public final void run()
  {
    // A restart (NetRequestRegistry.runAll) stops the activator of the earlier start first, so
    // finish stops the only one.
    if (request.worker != null)
    {
      request.worker.stop();
    }
    request.worker = new NetActivator();
    request.worker.start(this, request.netType);
  }
}
