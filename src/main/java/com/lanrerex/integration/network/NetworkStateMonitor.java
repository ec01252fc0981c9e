/*
 * Keeps one shared hub that turns connectivity, airplane-mode, background-data and telephony
 * notifications into private intents and fans them out to IntentHandler listeners grouped by kind.
 * getInstance builds the hub and registers it with CM_Service. addListener registers the matching
 * system receiver or phone listener only when the first listener of a kind arrives, and replays
 * any sticky broadcast returned. The receivers and PhoneStateCallback feed intents back into
 * accept, which picks the listener group by action; removeListener and release tear the hooks down
 * again. Static helpers answer one-off questions about the active network and the local address.
 */
package com.lanrerex.integration.network;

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
import com.lanrerex.integration.diagnostics.DebugLog;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Vector;

public final class NetworkStateMonitor implements IntentHandler
{
    // -----------------------------------------------------------------------------
    public final static int toNetworkCode(int network)
    {
        // Maps a ConnectivityManager type to 0 for mobile, 1 for Wi-Fi and 2 for WiMAX; any other
        // type, such as TYPE_ETHERNET, leaves -2.
        int type = -2;
        switch(network)
        {
            case ConnectivityManager.TYPE_MOBILE:
                type = 0;
                break;
            case ConnectivityManager.TYPE_WIFI:
                type = 1;
                break;
            case ConnectivityManager.TYPE_WIMAX:
                type = 2;
                break;
            default:
                break;
        }
        return type;
    }

    // -----------------------------------------------------------------------------
    public final static NetworkStateMonitor getInstance()
    {
        // Created lazily on the first call. CM_Service.getInstance() must already return a
        // service, since the new monitor is registered with it before returning; otherwise this
        // throws a NullPointerException.
        if(instance == null)
        {
            instance = new NetworkStateMonitor();
            // The four lists start empty; addListener, accept and removeListener need them
            // non-null until release.
            instance.connectivityListeners = new Vector();
            instance.airplaneListeners = new Vector();
            instance.phoneListeners = new Vector();
            instance.thirdPartyBlockListeners = new Vector();
            CM_Service.getInstance().addListener(instance);
        }
        return instance;
    }

    // -----------------------------------------------------------------------------
    public final static void release()
    {
        // Undoes getInstance in order. The system receivers and the phone listener are dropped
        // first so no new intents are produced. Then the monitor leaves CM_Service, and finally
        // the lists are emptied and the singleton cleared, so the next getInstance builds a fresh
        // monitor.
        if(instance != null)
        {
            instance.unregisterConnectivityReceiver();
            instance.unregisterAirplaneReceiver();
            instance.unregisterBackgroundReceiver();
            instance.stopPhoneListening();
            CM_Service.getInstance().removeListener(instance);
            instance.connectivityListeners.removeAllElements();
            instance.airplaneListeners.removeAllElements();
            instance.phoneListeners.removeAllElements();
            instance.thirdPartyBlockListeners.removeAllElements();
            // From here on the old instance must not be used, because its listener lists are null.
            instance.connectivityListeners = null;
            instance.airplaneListeners = null;
            instance.phoneListeners = null;
            instance.thirdPartyBlockListeners = null;
            instance = null;
        }
    }

    // -----------------------------------------------------------------------------
    public final static int getActiveNetworkType()
    {
        // -1 covers both no active network and a type other than mobile, Wi-Fi or WiMAX, unlike
        // toNetworkCode, which returns -2 for unknown types.
        int type = -1;
        ConnectivityManager cm = (ConnectivityManager)CM_App.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reads ConnectivityManager directly rather than any broadcast, so this works whether or
        // not listeners are registered.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if(ni != null)
        {
            if(ni.getType() == ConnectivityManager.TYPE_MOBILE)
            {
                type = 0;
            }
            else if(ni.getType() == ConnectivityManager.TYPE_WIFI)
            {
                type = 1;
            }
            else if(ni.getType() == ConnectivityManager.TYPE_WIMAX)
            {
                type = 2;
            }
            DebugLog.logDebug(23, "CM+NR ActiveNetwork "+ni.getTypeName()+" "+ni.getDetailedState());
        }
        else
        {
            DebugLog.logDebug(23, "CM+NR ActiveNetwork none");
        }

        return type;
    }

    // -----------------------------------------------------------------------------
    public final static boolean isNetworkConnected()
    {
        // True only when an active network exists and reports isConnected; a connecting or
        // suspended active network gives false.
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager)CM_App.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if(ni != null)
        {
            DebugLog.logDebug(23, "CM+NR ActiveNetwork " + ni.getTypeName() + " " + ni.getDetailedState());
            connected = ni.isConnected();
        }
        return connected;
    }

    // ----------------------------------------------------------------------------
    public final static String getLocalIpAddress()
    {
        // Walks interfaces and their addresses in enumeration order and returns the first address
        // that is not loopback. No check is made for address family or interface state, so the
        // result may be an IPv6 address.
        try
        {
            String LocalIp = null;
            for(Enumeration en = NetworkInterface.getNetworkInterfaces();
                en.hasMoreElements(); )
            {
                NetworkInterface intf = (NetworkInterface)en.nextElement();
                for(Enumeration enumIpAddr = intf.getInetAddresses();
                    enumIpAddr.hasMoreElements(); )
                {
                    InetAddress inetAddress = (InetAddress)enumIpAddr.nextElement();
                    if(!inetAddress.isLoopbackAddress())
                    {
                        LocalIp = inetAddress.getHostAddress().toString();
                        return LocalIp;                  
                    }
                }
            }
        }
        catch(Exception ex)
        {

        }
        // Reached when no non-loopback address exists or when any exception is thrown during
        // enumeration.
        return null;
    }

    // -----------------------------------------------------------------------------
    private void unregisterConnectivityReceiver()
    {
        // The filter field doubles as the registration flag. It is non-null only from a
        // registerReceiver in addListener until this call, and resetting it makes the next
        // addListener register again.
        if(connectivityFilter != null)
        {
            CM_App.getInstance().getApplicationContext().unregisterReceiver(instance.connectivityReceiver);
            connectivityFilter = null;
        }
    }

    // -----------------------------------------------------------------------------
    private void unregisterAirplaneReceiver()
    {
        if(airplaneFilter != null)
        {
            CM_App.getInstance().getApplicationContext().unregisterReceiver(instance.airplaneReceiver);
            airplaneFilter = null;
        }
    }

    // -----------------------------------------------------------------------------
    private void unregisterBackgroundReceiver()
    {
        if(backgroundDataFilter != null)
        {
            CM_App.getInstance().getApplicationContext().unregisterReceiver(instance.backgroundReceiver);
            backgroundDataFilter = null;
        }
    }

    // -----------------------------------------------------------------------------
    private void stopPhoneListening()
    {
        // If no TelephonyManager is available, phoneListening stays true so a later call can
        // retry; LISTEN_NONE stops every callback for phoneStateCallback.
        if(phoneListening)
        {
            TelephonyManager manager = (TelephonyManager)CM_App.getInstance().getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if(manager != null)
            {
                manager.listen(instance.phoneStateCallback, PhoneStateListener.LISTEN_NONE);
                phoneListening = false;
            }
        }
    }

    // -----------------------------------------------------------------------------
    public NetworkStateMonitor()
    {
        // Only call-state and service-state events are requested, matching the two callbacks
        // PhoneStateCallback overrides.
        listenFlags = PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_SERVICE_STATE;
        // Each receiver and the phone callback keep a reference back to this monitor, so their
        // intents reach its accept method.
        connectivityReceiver = new ConnectivityReceiver(this);
        airplaneReceiver = new AirplaneModeReceiver(this);
        backgroundReceiver = new BackgroundDataReceiver(this);
        phoneStateCallback = new PhoneStateCallback(this);
    }
        
    // -----------------------------------------------------------------------------
    // type is a bit mask: 1 = connectivity/roaming, 2 = airplane mode, 4 = phone state, 8 = background data
    public final void addListener(int type, IntentHandler listener)
    {
        // Each bit is handled independently; type 5, for example, adds the listener to the
        // connectivity and phone groups in one call, and bits above 8 are ignored.
        boolean toAdd;
        if((type & 1) > 0)
        {
            toAdd = true;
            // Duplicates are found by identity, so the same object passed twice for a kind is
            // stored once.
            for(int i=0; i<connectivityListeners.size(); ++i)
            {
                if(listener == (IntentHandler)connectivityListeners.elementAt(i))
                {
                    toAdd = false;
                    break;
                }
            }
            if(toAdd)
            {
                connectivityListeners.addElement(listener);
                // Only the first listener of a kind registers the system receiver; later listeners
                // share it and get no replay of the current state.
                if(connectivityFilter == null)
                {
                    Context c = CM_App.getInstance().getApplicationContext();
                    connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                    // When registerReceiver returns an intent (the last sticky broadcast for the
                    // action), feeding it to onReceive at once gives listeners the current state
                    // without waiting for the next change.
                    Intent i = c.registerReceiver(connectivityReceiver, connectivityFilter);
                    if(i != null)
                    {
                        connectivityReceiver.onReceive(c, i);
                    }
                }
            }
        }
        if((type & 2) > 0)
        { 
            toAdd = true;
            for(int i=0; i<airplaneListeners.size(); ++i)
            {
                if(listener == (IntentHandler)airplaneListeners.elementAt(i))
                {
                    toAdd = false;
                    break;
                }
            }
            if(toAdd)
            {
                airplaneListeners.addElement(listener);
                if(airplaneFilter == null)
                {
                    Context c = CM_App.getInstance().getApplicationContext();
                    airplaneFilter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                    // If registerReceiver returns null, no initial airplane state is delivered,
                    // and listeners hear only of the next change.
                    Intent i = c.registerReceiver(airplaneReceiver, airplaneFilter);
                    if(i != null)
                    {
                        airplaneReceiver.onReceive(c, i);
                    }
                }
            }
        }
        if((type & 4) > 0)
        { 
            toAdd = true;
            for(int i=0; i<phoneListeners.size(); ++i)
            {
                if(listener == (IntentHandler)phoneListeners.elementAt(i))
                {
                    toAdd = false;
                    break;
                }
            }
            if(toAdd)
            {
                phoneListeners.addElement(listener);
                // The telephony listener is started through TelephonyManager.listen instead of a
                // broadcast. If the manager is missing, phoneListening stays false, and the next
                // new phone listener tries again.
                if(!phoneListening)
                {
                    TelephonyManager manager = (TelephonyManager)CM_App.getInstance()
                            .getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                    if(manager != null)
                    {
                        manager.listen(phoneStateCallback, listenFlags);
                        phoneListening = true;
                    }
                }
            }
        }
        if((type & 8) > 0)
        {
            toAdd = true;
            for(int i=0; i<thirdPartyBlockListeners.size(); ++i)
            {
                if(listener == (IntentHandler)thirdPartyBlockListeners.elementAt(i))
                {
                    toAdd = false;
                    break;
                }
            }
            if(toAdd)
            {
                thirdPartyBlockListeners.addElement(listener);
                if(backgroundDataFilter == null)
                {
                    Context c = CM_App.getInstance().getApplicationContext();
                    backgroundDataFilter = new IntentFilter(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED);
                    // A replayed intent goes through backgroundReceiver.onReceive, which rereads
                    // the setting itself.
                    Intent i = c.registerReceiver(backgroundReceiver, backgroundDataFilter);
                    if(i != null)
                    {
                        backgroundReceiver.onReceive(c, i);
                    }
                }
            }
        }

        return;
    }

    // -----------------------------------------------------------------------------
    @Override
    public final boolean accept(Intent intent)
    {
        boolean processed = false;
        // Locks on the CM_Service instance, so dispatch is serialized with other code that
        // synchronizes on the service; listener callbacks run while the lock is held.
        synchronized(CM_Service.getInstance())
        {
            String sIntentName = intent.getAction();
            int size; Vector maListeners;
            // The action chooses the group. ROAMING_STATE and CONNECTIVITY_ACTION go to
            // connectivity listeners, AIRPLANE_MODE to airplane listeners, THIRD_PARTY_BLOCK to
            // background-data listeners, and PHONE_CALL_STATE and SERVICE_STATE to phone
            // listeners. Any other action returns false.
            if("com.lanrerex.app.vnotes.ROAMING_STATE".equals(sIntentName) || 
                    "com.lanrerex.app.vnotes.CONNECTIVITY_ACTION".equals(sIntentName))
            {
                if((size = connectivityListeners.size()) == 0)
                {
                    return processed;
                }
                else
                {
                    // Iterating over a clone means a listener that adds or removes listeners
                    // during its callback changes the live list, not the one being walked.
                    maListeners = (Vector)connectivityListeners.clone();
                    for(int i=0; i<size; ++i)
                    {
                        ((IntentHandler)maListeners.elementAt(i)).accept(intent);
                    }
                    // True once every listener in the group has been called, whatever each
                    // listener's own accept returned.
                    processed = true;
                }
            }
            else if("com.lanrerex.app.vnotes.AIRPLANE_MODE".equals(sIntentName))
            {
                if((size = airplaneListeners.size()) == 0)
                {
                    return processed;
                }
                else
                {
                    maListeners = (Vector)airplaneListeners.clone();
                    for(int i=0; i<size; ++i)
                    {
                        ((IntentHandler)maListeners.elementAt(i)).accept(intent);
                    }
                    processed = true;
                }
            }
            else if("com.lanrerex.app.vnotes.THIRD_PARTY_BLOCK".equals(sIntentName))
            {
                if((size = thirdPartyBlockListeners.size()) == 0)
                {
                    return processed;
                }
                else
                {
                    maListeners = (Vector)thirdPartyBlockListeners.clone();
                    for(int i=0; i<size; ++i)
                    {
                        ((IntentHandler)maListeners.elementAt(i)).accept(intent);
                    }
                    processed = true;
                }
            }
            else if("com.lanrerex.app.vnotes.PHONE_CALL_STATE".equals(sIntentName) ||
                    "com.lanrerex.app.vnotes.SERVICE_STATE".equals(sIntentName))
            {
                if((size = phoneListeners.size()) == 0)
                {
                    return processed;
                }
                else
                {
                    maListeners = (Vector)phoneListeners.clone();
                    for(int i=0; i<size; ++i)
                    {
                        ((IntentHandler)maListeners.elementAt(i)).accept(intent);
                    }
                    processed = true;
                }
            }
        }
        return processed;
    }

    // -----------------------------------------------------------------------------
    public final void removeListener(int type, IntentHandler listener)
    {
        // Mirrors addListener bit by bit, matching listeners by identity. When a group becomes
        // empty, its system receiver or phone listener is taken down, so the next addListener of
        // that kind registers again.
        if((type & 1) > 0)
        {
            for(int i=0; i<connectivityListeners.size(); ++i)
            {
                if(listener == (IntentHandler)connectivityListeners.elementAt(i))
                {
                    connectivityListeners.removeElement(listener);
                    if(connectivityListeners.size() == 0)
                    {
                        unregisterConnectivityReceiver();
                    }
                }
            }
        }
        if((type & 2) > 0)
        {
            for(int i=0; i<airplaneListeners.size(); ++i)
            {
                if(listener == (IntentHandler)airplaneListeners.elementAt(i))
                {
                    airplaneListeners.removeElement(listener);
                    if(airplaneListeners.size() == 0)
                    {
                        unregisterAirplaneReceiver();
                    }
                }
            }
        }
        if((type & 4) > 0)
        {
            for(int i=0; i<phoneListeners.size(); ++i)
            {
                if(listener == (IntentHandler)phoneListeners.elementAt(i))
                {
                    phoneListeners.removeElement(listener);
                    if(phoneListeners.size() == 0)
                    {
                        stopPhoneListening();
                    }
                }
            }
        }
        if((type & 8) > 0)
        {
            for(int i=0; i<thirdPartyBlockListeners.size(); ++i)
            {
                if(listener == (IntentHandler)thirdPartyBlockListeners.elementAt(i))
                {
                    thirdPartyBlockListeners.removeElement(listener);
                    if(thirdPartyBlockListeners.size() == 0)
                    {
                        unregisterBackgroundReceiver();
                    }
                }
            }
        }

        return;
    }

    // -----------------------------------------------------------------------------

    final int listenFlags;
    /**
     * Created once per monitor in the constructor and reused by every register and unregister of
     * their kind.
     */
    private final BroadcastReceiver connectivityReceiver;
    private final BroadcastReceiver airplaneReceiver;
    private final BroadcastReceiver backgroundReceiver;
    private final PhoneStateListener phoneStateCallback;
    /**
     * The shared monitor; getInstance fills it and release clears it.
     */
    public static NetworkStateMonitor instance = null;

    /**
     * Listener groups, one per bit of the addListener type mask; null before getInstance
     * initializes them and after release.
     */
    Vector connectivityListeners = null;
    Vector airplaneListeners = null;
    Vector phoneListeners = null;
    Vector thirdPartyBlockListeners = null;
    /**
     * Non-null exactly while the matching receiver is registered; used as the registration flag.
     */
    IntentFilter connectivityFilter = null;
    IntentFilter airplaneFilter = null;
    IntentFilter backgroundDataFilter = null;
    /**
     * True while phoneStateCallback is registered with TelephonyManager.
     */
    boolean phoneListening = false;
}
