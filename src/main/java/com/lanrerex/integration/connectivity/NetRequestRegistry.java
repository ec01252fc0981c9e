/*
 * Every request made through create stays in a static list, and runAll starts each one again in
 * creation order; nothing is removed here.
 */
package com.lanrerex.integration.connectivity;

import java.util.Vector;

public final class NetRequestRegistry
{
  static Vector requests = new Vector();

  public static NetRequest create(int type)
  {
    NetRequest request = new NetRequest(type);

    requests.addElement(request);

    return request;
  }

  public static void runAll()
  {
    for (int i = 0; i < requests.size(); i++)
    {
      NetRequest request = (NetRequest)requests.elementAt(i);

      request.start();
    }
  }
}
