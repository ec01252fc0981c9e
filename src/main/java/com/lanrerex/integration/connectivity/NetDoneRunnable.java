/*
 * Stops and clears a request's activator; posted by NetRequest.finish, it does nothing when none
 * exists.
 */
package com.lanrerex.integration.connectivity;

final class NetDoneRunnable implements Runnable
{
  final NetRequest request;

  NetDoneRunnable(NetRequest r)
  {
    request = r;
  }

  @Override
  public final void run()
  {
    if (request.worker != null)
    {
      request.worker.stop();
      request.worker = null;
    }
  }
}
