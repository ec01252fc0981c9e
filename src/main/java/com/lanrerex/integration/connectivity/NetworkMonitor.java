/*
 * Keeps one shared registry of intent handlers in four categories chosen by bit flags: 1 for
 * connectivity and roaming, 2 for airplane mode, 4 for call and service state, 8 for the
 * background-data setting. register adds a handler and, when its category first needs it, attaches
 * the matching system receiver or telephony listener; unregister detaches it once the category is
 * empty. The receivers and PhoneStateHandler turn system events into app intents that return
 * through accept, which routes each action to its category's handlers. The static helpers query
 * connectivity and addresses without touching the registry.
 */
package com.lanrerex.integration.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.app.CM_Service;
import com.lanrerex.integration.app.IntentHandler;
import com.lanrerex.integration.logging.Logger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Vector;

public final class NetworkMonitor
  implements IntentHandler
{
  /**
   * Created lazily by getInstance and cleared by release, after which getInstance builds a fresh
   * monitor with empty vectors.
   */
  public static NetworkMonitor instance = null;
  /**
   * Handlers per category, matched by identity; null until getInstance allocates them and again
   * after release.
   */
  Vector dataListeners = null;
  Vector airplaneListeners = null;
  Vector phoneListeners = null;
  Vector blockListeners = null;
  /**
   * Each filter doubles as a flag: non-null means its receiver is registered with the application
   * context, so each unregister helper calls unregisterReceiver once per registration.
   */
  IntentFilter connectivityFilter = null;
  IntentFilter airplaneFilter = null;
  IntentFilter backgroundFilter = null;
  /**
   * True while phoneStateHandler is registered with TelephonyManager; it stays false when the
   * telephony service is unavailable, so a later register retries.
   */
  boolean phoneListening = false;
  final int phoneListenFlags = 33;
  /**
   * Made once per monitor; each holds this monitor so the intents it builds can reach accept.
   */
  private final BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
  private final BroadcastReceiver airplaneReceiver = new AirplaneReceiver(this);
  private final BroadcastReceiver backgroundReceiver = new BackgroundDataReceiver(this);
  private final PhoneStateListener phoneStateHandler = new PhoneStateHandler(this);
  
  /**
   * Maps the active network's type 0, 1 and 6 to 0, 1 and 2; any other type, or no active network,
   * gives -1. Example: a type-6 network logs its name and detailed state and returns 2.
   */
  public static int getActiveNetworkType()
  {
    ConnectivityManager localConnectivityManager = (ConnectivityManager)CM_App.getInstance().getApplicationContext().getSystemService("connectivity");
    NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();
    int i;
    if (localNetworkInfo != null)
    {
      if (localNetworkInfo.getType() == 0) {
        i = 0;
      } else if (localNetworkInfo.getType() == 1) {
        i = 1;
      } else if (localNetworkInfo.getType() == 6) {
        i = 2;
      } else {
        i = -1;
      }
      Logger.logDebug(23, "CM+NR ActiveNetwork " + localNetworkInfo.getTypeName() + " " + localNetworkInfo.getDetailedState());
    }
    else
    {
      Logger.logDebug(23, "CM+NR ActiveNetwork none");
      i = -1;
    }
    return i;
  }
  
  /**
   * The first call creates the monitor, allocates all four vectors and adds it as a CM_Service
   * listener, so it needs a running CM_Service; later calls return the same object.
   */
  public static NetworkMonitor getInstance()
  {
    if (instance == null)
    {
      instance = new NetworkMonitor();
      instance.dataListeners = new Vector();
      instance.airplaneListeners = new Vector();
      instance.phoneListeners = new Vector();
      instance.blockListeners = new Vector();
      CM_Service.getInstance().addListener(instance);
    }
    return instance;
  }
  
  /**
   * Walks every interface and its addresses in enumeration order and returns the first
   * non-loopback one, IPv4 or IPv6 alike; finding none, or any exception, gives null.
   */
  public static String getLocalIpAddress()
  {
    try
    {
      Enumeration localEnumeration1 = NetworkInterface.getNetworkInterfaces();
      while (localEnumeration1.hasMoreElements())
      {
        Enumeration localEnumeration2 = ((NetworkInterface)localEnumeration1.nextElement()).getInetAddresses();
        while (localEnumeration2.hasMoreElements())
        {
          InetAddress localInetAddress = (InetAddress)localEnumeration2.nextElement();
          if (!localInetAddress.isLoopbackAddress())
          {
            String str = localInetAddress.getHostAddress().toString();
            return str;
          }
        }
      }
    }
    catch (Exception localException) {}
    return null;
  }
  
  /**
   * False when there is no active network; otherwise whatever isConnected reports, after logging
   * the type name and detailed state.
   */
  public static boolean isNetworkConnected()
  {
    NetworkInfo localNetworkInfo = ((ConnectivityManager)CM_App.getInstance().getApplicationContext().getSystemService("connectivity")).getActiveNetworkInfo();
    boolean bool = false;
    if (localNetworkInfo != null)
    {
      Logger.logDebug(23, "CM+NR ActiveNetwork " + localNetworkInfo.getTypeName() + " " + localNetworkInfo.getDetailedState());
      bool = localNetworkInfo.isConnected();
    }
    return bool;
  }
  
  /**
   * Same mapping as getActiveNetworkType for 0, 1 and 6, but an unlisted type yields -2 here: type
   * 7 returns -2, whereas getActiveNetworkType gives -1 for it.
   */
  public static int mapNetworkType(int paramInt)
  {
    switch (paramInt)
    {
    case 0: 
      return 0;
    case 1: 
      return 1;
    case 6: 
      return 2;
    default: 
      return -2;
    }
  }
  
  public static void release()
  {
    if (instance != null)
    {
      // All teardown happens before instance is nulled, because the unregister helpers and
      // stopPhoneListening reach the receivers and handler through instance rather than this.
      instance.unregisterConnectivity();
      instance.unregisterAirplane();
      instance.unregisterBackground();
      instance.stopPhoneListening();
      CM_Service.getInstance().removeListener(instance);
      // Handlers are dropped with the monitor, so after a later getInstance every caller must
      // register again.
      instance.dataListeners.removeAllElements();
      instance.airplaneListeners.removeAllElements();
      instance.phoneListeners.removeAllElements();
      instance.blockListeners.removeAllElements();
      instance.dataListeners = null;
      instance.airplaneListeners = null;
      instance.phoneListeners = null;
      instance.blockListeners = null;
      instance = null;
    }
  }
  
  private void stopPhoneListening()
  {
    if (this.phoneListening)
    {
      TelephonyManager localTelephonyManager = (TelephonyManager)CM_App.getInstance().getApplicationContext().getSystemService("phone");
      if (localTelephonyManager != null)
      {
        // Passing 0 as the event mask stops updates to this listener.
        localTelephonyManager.listen(instance.phoneStateHandler, 0);
        this.phoneListening = false;
      }
    }
  }
  
  private void unregisterAirplane()
  {
    if (this.airplaneFilter != null)
    {
      CM_App.getInstance().getApplicationContext().unregisterReceiver(instance.airplaneReceiver);
      this.airplaneFilter = null;
    }
  }
  
  private void unregisterBackground()
  {
    if (this.backgroundFilter != null)
    {
      CM_App.getInstance().getApplicationContext().unregisterReceiver(instance.backgroundReceiver);
      this.backgroundFilter = null;
    }
  }
  
  private void unregisterConnectivity()
  {
    if (this.connectivityFilter != null)
    {
      CM_App.getInstance().getApplicationContext().unregisterReceiver(instance.connectivityReceiver);
      this.connectivityFilter = null;
    }
  }
  
  /**
   * paramInt is a bit mask, so one call can join several categories, e.g. 5 joins data (1) and
   * phone (4). A handler already in a category is left as it is, keeping at most one copy per
   * category.
   */
  public final void register(int paramInt, IntentHandler paramIntentHandler)
  {
    if ((paramInt & 0x1) > 0)
    {
      boolean bool = true;
      for (int i = 0; i < this.dataListeners.size(); i++)
      {
        if (paramIntentHandler == this.dataListeners.elementAt(i))
        {
          bool = false;
          break;
        }
      }
      if (bool)
      {
        this.dataListeners.addElement(paramIntentHandler);
        if (this.connectivityFilter == null)
        {
          Context localContext3 = CM_App.getInstance().getApplicationContext();
          this.connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
          // registerReceiver returns the current sticky broadcast, if any; replaying it through
          // the receiver gives the new, and only, handler the present state at once. Handlers that
          // join later get no replay and wait for the next broadcast.
          Intent localIntent3 = localContext3.registerReceiver(this.connectivityReceiver, this.connectivityFilter);
          if (localIntent3 != null) {
            this.connectivityReceiver.onReceive(localContext3, localIntent3);
          }
        }
      }
    }
    if ((paramInt & 0x2) > 0)
    {
      boolean bool = true;
      for (int i = 0; i < this.airplaneListeners.size(); i++)
      {
        if (paramIntentHandler == this.airplaneListeners.elementAt(i))
        {
          bool = false;
          break;
        }
      }
      if (bool)
      {
        this.airplaneListeners.addElement(paramIntentHandler);
        if (this.airplaneFilter == null)
        {
          Context localContext2 = CM_App.getInstance().getApplicationContext();
          this.airplaneFilter = new IntentFilter("android.intent.action.AIRPLANE_MODE");
          Intent localIntent2 = localContext2.registerReceiver(this.airplaneReceiver, this.airplaneFilter);
          if (localIntent2 != null) {
            this.airplaneReceiver.onReceive(localContext2, localIntent2);
          }
        }
      }
    }
    if ((paramInt & 0x4) > 0)
    {
      boolean bool = true;
      for (int i = 0; i < this.phoneListeners.size(); i++)
      {
        if (paramIntentHandler == this.phoneListeners.elementAt(i))
        {
          bool = false;
          break;
        }
      }
      if (bool)
      {
        this.phoneListeners.addElement(paramIntentHandler);
        // The telephony listener starts once for the whole category; the handler is still stored
        // when TelephonyManager is unavailable.
        if (!this.phoneListening)
        {
          TelephonyManager localTelephonyManager = (TelephonyManager)CM_App.getInstance().getApplicationContext().getSystemService("phone");
          if (localTelephonyManager != null)
          {
            // service state and call state changes
            localTelephonyManager.listen(this.phoneStateHandler, 33);
            this.phoneListening = true;
          }
        }
      }
    }
    if ((paramInt & 0x8) > 0)
    {
      boolean bool = true;
      for (int i = 0; i < this.blockListeners.size(); i++)
      {
        if (paramIntentHandler == this.blockListeners.elementAt(i))
        {
          bool = false;
          break;
        }
      }
      if (bool)
      {
        this.blockListeners.addElement(paramIntentHandler);
        if (this.backgroundFilter == null)
        {
          Context localContext1 = CM_App.getInstance().getApplicationContext();
          this.backgroundFilter = new IntentFilter("android.net.conn.BACKGROUND_DATA_SETTING_CHANGED");
          Intent localIntent1 = localContext1.registerReceiver(this.backgroundReceiver, this.backgroundFilter);
          if (localIntent1 != null) {
            this.backgroundReceiver.onReceive(localContext1, localIntent1);
          }
        }
      }
    }
  }
  
  @Override
  public final boolean accept(Intent paramIntent)
  {
    // Routes by action: ROAMING_STATE and CONNECTIVITY_ACTION to data handlers, AIRPLANE_MODE to
    // airplane, THIRD_PARTY_BLOCK to block, PHONE_CALL_STATE and SERVICE_STATE to phone. The
    // result is true when the category had a handler, false for an empty category or any other
    // action.
    String str = paramIntent.getAction();
    boolean bool1;
    if (("com.lanrerex.app.vnotes.ROAMING_STATE".equals(str)) || ("com.lanrerex.app.vnotes.CONNECTIVITY_ACTION".equals(str)))
    {
      int size = this.dataListeners.size();
      if (size == 0)
      {
        bool1 = false;
      }
      else
      {
        // Iterating a copy lets a handler register or unregister during dispatch without
        // disturbing the loop; handlers added meanwhile wait for the next event.
        Vector localVector = (Vector)this.dataListeners.clone();
        for (int i = 0; i < size; i++) {
          ((IntentHandler)localVector.elementAt(i)).accept(paramIntent);
        }
        bool1 = true;
      }
    }
    else if ("com.lanrerex.app.vnotes.AIRPLANE_MODE".equals(str))
    {
      int size = this.airplaneListeners.size();
      if (size == 0)
      {
        bool1 = false;
      }
      else
      {
        Vector localVector1 = (Vector)this.airplaneListeners.clone();
        for (int i = 0; i < size; i++) {
          ((IntentHandler)localVector1.elementAt(i)).accept(paramIntent);
        }
        bool1 = true;
      }
    }
    else if ("com.lanrerex.app.vnotes.THIRD_PARTY_BLOCK".equals(str))
    {
      int size = this.blockListeners.size();
      if (size == 0)
      {
        bool1 = false;
      }
      else
      {
        Vector localVector2 = (Vector)this.blockListeners.clone();
        for (int i = 0; i < size; i++) {
          ((IntentHandler)localVector2.elementAt(i)).accept(paramIntent);
        }
        bool1 = true;
      }
    }
    else if (("com.lanrerex.app.vnotes.PHONE_CALL_STATE".equals(str)) || ("com.lanrerex.app.vnotes.SERVICE_STATE".equals(str)))
    {
      int size = this.phoneListeners.size();
      if (size == 0)
      {
        bool1 = false;
      }
      else
      {
        Vector localVector3 = (Vector)this.phoneListeners.clone();
        for (int i = 0; i < size; i++) {
          ((IntentHandler)localVector3.elementAt(i)).accept(paramIntent);
        }
        bool1 = true;
      }
    }
    else
    {
      bool1 = false;
    }
    return bool1;
  }
  
  /**
   * Takes the same bit mask as register and ignores a handler that is not present. Since register
   * keeps one copy per category, the single match is removed, and emptying a category detaches its
   * system receiver or telephony listener.
   */
  public final void unregister(int paramInt, IntentHandler paramIntentHandler)
  {
    if ((paramInt & 0x1) > 0)
    {
      for (int i = 0; i < this.dataListeners.size(); i++)
      {
        if (paramIntentHandler == this.dataListeners.elementAt(i))
        {
          this.dataListeners.removeElement(paramIntentHandler);
          if (this.dataListeners.size() == 0) {
            unregisterConnectivity();
          }
        }
      }
    }
    if ((paramInt & 0x2) > 0)
    {
      for (int i = 0; i < this.airplaneListeners.size(); i++)
      {
        if (paramIntentHandler == this.airplaneListeners.elementAt(i))
        {
          this.airplaneListeners.removeElement(paramIntentHandler);
          if (this.airplaneListeners.size() == 0) {
            unregisterAirplane();
          }
        }
      }
    }
    if ((paramInt & 0x4) > 0)
    {
      for (int i = 0; i < this.phoneListeners.size(); i++)
      {
        if (paramIntentHandler == this.phoneListeners.elementAt(i))
        {
          this.phoneListeners.removeElement(paramIntentHandler);
          if (this.phoneListeners.size() == 0) {
            stopPhoneListening();
          }
        }
      }
    }
    if ((paramInt & 0x8) > 0)
    {
      for (int i = 0; i < this.blockListeners.size(); i++)
      {
        if (paramIntentHandler == this.blockListeners.elementAt(i))
        {
          this.blockListeners.removeElement(paramIntentHandler);
          if (this.blockListeners.size() == 0) {
            unregisterBackground();
          }
        }
      }
    }
  }
}
