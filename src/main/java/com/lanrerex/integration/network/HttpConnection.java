/*
 * Wraps one HttpURLConnection for one request. openConnection2 parses the URL, applies the HTTPS
 * or plain HTTP rules and sets the timeouts; sendRequest then sets the method and headers and
 * connects, and the accessors read the response through the shared connection field until
 * disconnect clears it. The URL, mode and timeouts saved by openConnection2 let sendRequest reopen
 * the same request when a TLS handshake fails. That retry sets a static, lock-guarded flag, so
 * this and every later HTTPS connection in the process uses trust managers built from a key store
 * loaded from a raw resource. An optional partial wake lock keeps the CPU running between
 * acquireWakeLock and releaseWakeLock.
 */
package com.lanrerex.integration.network;

import android.content.Context;
import android.content.res.Resources;
import android.os.PowerManager;

import com.lanrerex.integration.MessageIntegrationException;
import com.lanrerex.integration.WrappedIntegrationException;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.netmgr.NetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManagerFactory;

/**
 * CM HTTP Connection Class
 *
 */
public final class HttpConnection
{
    /**
	 * HTTP connection
	 */
    public HttpURLConnection connection = null;
    /**
     * Password handed to KeyStore.load when loadKeyStore reads the bundled store.
     */
    private static String keyStorePassword = "KEYSTORE_PASSWORD_PLACEHOLDER";
    /**
     * Raw resource name that loadKeyStore looks up to find the bundled key store file.
     */
    private static String keyStoreName = "dallenia_ks";
    /**
     * Cache set by loadKeyStore and returned by later calls without reading the resource again.
     */
    private static KeyStore keyStore = null;
    /**
     * Process-wide switch read by openConnection2; it stays false until sendRequest sees its first
     * SSLException, and no method here sets it back.
     */
    private static boolean trustInstalled = false;
    /**
     * Guards trustInstalled so all threads see one value; loadKeyStore uses the class lock
     * instead.
     */
    private static Object trustLock = new Object();

    /**
     * Non-null only between acquireWakeLock and releaseWakeLock.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * URL, mode and timeouts saved by openConnection2 so the SSL retry in sendRequest can reopen
     * an identical connection.
     */
    private String url = null;
    /**
     * Mode mapped in sendRequest: 0 GET, 1 POST, 3 PUT, 4 DELETE.
     */
    private int requestMode;
    private int connectTimeout;
    private int readTimeout;

    /**
	 * Install Trust Manager backed by the bundled key store.
	 * 
     * @param hc 
	 */
    public static void installTrustManager(HttpsURLConnection hc)
        throws KeyManagementException, NoSuchAlgorithmException
    {
        DebugLog.logWarning(23, "CM+HT Installing the trust manager");

        KeyStore ks;
        try
        {
            // loadKeyStore wraps load failures in a RuntimeException, which this catch prints
            // before returning, so the connection keeps its default socket factory.
            ks = loadKeyStore();
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
            return;
        }
        // Trust managers from this factory check server certificates against the entries of the
        // bundled store.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

        try
        {
            tmf.init(ks);
        }
        catch (KeyStoreException e1)
        {
            e1.printStackTrace();
            return;
        }

        // The context gets no key managers and default randomness, and its socket factory is set
        // on this one connection only.
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, tmf.getTrustManagers(), null);

        hc.setSSLSocketFactory(sslContext.getSocketFactory());
    }

    /**
     * @return whether the bundled trust manager is to be used
     */
    public static boolean isTrustInstalled()
    {
        synchronized (trustLock)
        {
            return trustInstalled;
        }
    }

    /**
	 * mark trustInstalled as true.
	 */
    public static void markTrustInstalled()
    {
        synchronized (trustLock)
        {
            trustInstalled = true;
        }
    }

    /**
     * Synchronized on the class so two threads cannot both create and load the store at once.
     */
    private static synchronized KeyStore loadKeyStore()
    {
        if (keyStore != null)
        {
            return keyStore;
        }

        try
        {
            keyStore = KeyStore.getInstance("BKS");
            Resources res = CM_App.getInstance().getApplicationContext().getResources();
            // getIdentifier returns 0 when no such raw resource exists, and null is returned then.
            int resID = res.getIdentifier(keyStoreName, "raw", "com.lanrerex.app.vnotes");
            if (resID == 0)
            {
                return null;
            }

            InputStream in = res.openRawResource(resID);
            // The finally closes the resource stream whether or not load succeeds.
            try
            {
                keyStore.load(in, keyStorePassword.toCharArray());
            }
            finally
            {
                in.close();
            }
            return keyStore;
        }
        catch (Exception e)
        {
            // Any load failure becomes a RuntimeException, which a catch of Exception handles.
            throw new RuntimeException(e);
        }
    }

    /**
	 * Acquire WakeLock. Make sure interface is released at some time.
	 * Call {@link #releaseWakeLock} to release it.
	 */
    public final void acquireWakeLock()
    {
        // A call while a lock is already held does nothing, so one releaseWakeLock balances any
        // number of acquire calls.
        if (wakeLock == null)
        {
            PowerManager wm = (PowerManager) CM_App.getInstance().getApplicationContext().getSystemService(
                    Context.POWER_SERVICE);
            if (wm != null)
            {
                // A partial wake lock keeps the CPU running while the screen may turn off.
                wakeLock = wm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CM Http wakeup");
                wakeLock.acquire();
            }
        }
    }

    /**
	 * open connection to URL
     * @param url 
     * @param requestMode 
     * @param connectTimeout 
     * @param readTimeout 
     * @throws WrappedIntegrationException 
	 */
    public final void openConnection2(String url, int requestMode,
            int connectTimeout, int readTimeout) throws WrappedIntegrationException
    {

        HttpURLConnection httpC;
        try
        {
            // Saved before parsing, so the retry in sendRequest reuses these values.
            this.url = (url != null) ? new String(url) : null;
            this.requestMode = requestMode;
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;

            // Create the URL and extract the host and protocol.
            URL urlObject = new URL(url);
            String protocol = urlObject.getProtocol();
            String host = urlObject.getHost();
            int port = urlObject.getPort();
            String filename = urlObject.getFile();

            // Rebuild the URL from its parts when a host and an explicit port are given.
            if ((host != null) && (host.length() > 0) && (port > 0))
            {
                urlObject = new URL(protocol, host, port, filename);
            }

            // open connection
            URLConnection c = urlObject.openConnection();

            if (c instanceof HttpURLConnection)
            {
                // HTTPS uses the bundled trust store only once the flag is set; until then the
                // platform's default trust applies.
                if (c instanceof HttpsURLConnection)
                {
                    // Use the bundled trust store once it has been enabled
                    if (isTrustInstalled())
                    {
                        installTrustManager((HttpsURLConnection) c);
                    }
                }
                else
                {
                    // Emulators skip this check. On a device, plain HTTP passes for network types
                    // 0, 5, 2 and 12, any other non-negative type throws, and a negative type is
                    // only logged and allowed.
                    if (!DebugLog.isEmulator())
                    {
                        NetManager netMngr = NetManager.getInstance();
                        int type = netMngr.getNetworkType();

                        if (type >= 0)
                        {
                            if (0 == type
                                    || 5 == type
                                    || 2 == type
                                        || 12 == type)
                            {
                                // Plain HTTP is allowed on these network types.
                            }
                            else
                            {
                                // This reaches the catch below and becomes a
                                // WrappedIntegrationException like any other failure.
                                throw new MessageIntegrationException("WIFI CONNECTED");
                            }
                        }
                        else
                        {
                            DebugLog.logDebug(23, "CM+HT ActiveNetwork none");
                        }
                    }
                }
                httpC = (HttpURLConnection) c;
            }
            else // must be HTTP connection
            {
                // Other schemes, such as file, give a URLConnection that is not an
                // HttpURLConnection and are rejected here.
                throw new IOException("Not an HTTP connection");
            }

            // set the connection
            connection = httpC;
            // Redirects are not followed, so a 3xx status reaches the caller through
            // getResponseCode.
            connection.setInstanceFollowRedirects(false);
            connection.setAllowUserInteraction(false);

            // POST (1) or PUT (3)
            if (requestMode == 1
                    || requestMode == 3)
            {
                // specify if output can be written
                connection.setUseCaches(false);
                // Output must be enabled before connecting so a POST or PUT body can be written;
                // GET and DELETE leave it off.
                connection.setDoOutput(true);
            }

            // Set the connect timeout
            connection.setConnectTimeout(connectTimeout);

            // Set the read timeout
            connection.setReadTimeout(readTimeout);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Every failure, including a null or malformed URL, is wrapped together with the
            // original URL text.
            throw new WrappedIntegrationException(url, e);
        }
    }

    /**
	 * send http request
     * @param headers 
     * @param requestlenght 
	 */
    @SuppressWarnings("rawtypes")
    public final void sendRequest(Hashtable headers, int requestlenght) throws IOException
    {
        // Without a connection from openConnection2, the call returns without doing anything.
        if (connection == null)
        {
            return;
        }
        try
        {
            // determine the type
            if (requestMode == 1)
            {
                connection.setRequestMethod("POST");
                // Fixed-length mode must be set before connect, and the body written through
                // openOutputStream must then be exactly requestlenght bytes.
                connection.setFixedLengthStreamingMode(requestlenght);
                DebugLog.logDebug(46, "HttpThead, setRequetMethod post");
            }
            else if (requestMode == 3)
            {
                connection.setRequestMethod("PUT");
                connection.setFixedLengthStreamingMode(requestlenght);
                DebugLog.logDebug(46, "HttpThead, setRequetMethod put");
            }
            else if (requestMode == 4)
            {
                connection.setRequestMethod("DELETE");
                DebugLog.logDebug(46, "HttpThead, setRequetMethod delete");
            }
            else if (requestMode == 0)
            {
                connection.setRequestMethod("GET");
                DebugLog.logDebug(46, "HttpThead, setRequetMethod get");
            }
            else
            {
                throw new IOException(Integer.toString(405));
            }

            String name;
            String value;
            if (headers != null && !headers.isEmpty())
            {
                // Keys and values are cast to String, so the table must hold only strings.
                Enumeration em = headers.keys();
                while (em.hasMoreElements())
                {
                    name = (String) em.nextElement();
                    value = (String) headers.get(name);
                    connection.setRequestProperty(name, value);
                }
            }
            // connect to server
            connection.connect();
        }
        catch (SocketTimeoutException e)
        {
            DebugLog.logDebug(23, e.toString());
            // A connect or read timeout is reported as an IOException whose message is 31.
            throw new IOException(Integer.toString(31));
        }
        catch (SSLException e)
        {
            DebugLog.logDebug(23, e.toString());
            // If the bundled trust was already in use, the handshake failure is final and reported
            // as 30.
            if (isTrustInstalled())
            {
                DebugLog.logError(23, "CM+HT http connect failed", new Object[0]);
                throw new IOException(Integer.toString(30));
            }

            // Retry once with the bundled trust store
            markTrustInstalled();
            try
            {
                // The old connection is dropped and openConnection2 rebuilds it from the saved
                // URL, mode and timeouts; because the flag is now set, it installs the bundled
                // trust manager before the setup below repeats the first attempt.
                disconnect();
                openConnection2(url, this.requestMode, connectTimeout, readTimeout);

                // determine the type
                if (requestMode == 1)
                {
                    connection.setRequestMethod("POST");
                    connection.setFixedLengthStreamingMode(requestlenght);
                    DebugLog.logDebug(46, "HttpThead, setRequetMethod post");
                }
                else if (requestMode == 3)
                {
                    connection.setRequestMethod("PUT");
                    connection.setFixedLengthStreamingMode(requestlenght);
                    DebugLog.logDebug(46, "HttpThead, setRequetMethod put");
                }
                else if (requestMode == 4)
                {
                    connection.setRequestMethod("DELETE");
                    DebugLog.logDebug(46, "HttpThead, setRequetMethod delete");
                }
                else if (requestMode == 0)
                {
                    connection.setRequestMethod("GET");
                    DebugLog.logDebug(46, "HttpThead, setRequetMethod get");
                }
                else
                {
                    throw new IOException(Integer.toString(405));
                }

                if (headers != null && !headers.isEmpty())
                {
                    Enumeration em = headers.keys();
                    while (em.hasMoreElements())
                    {
                        String name = (String) em.nextElement();
                        String value = (String) headers.get(name);
                        connection.setRequestProperty(name, value);
                    }
                }
                // connect to server
                connection.connect();
            }
            catch (Exception ex)
            {
                // Any failure on the retry, including a second SSLException, ends with message 30,
                // because there is only one retry.
                DebugLog.logDebug(23, ex.toString());
                DebugLog.logError(23, "CM+HT http connect failed", new Object[0]);
                throw new IOException(Integer.toString(30));
            }
        }
        catch (Exception e)
        {
            // Other failures, such as a refused connection, are reported as 30 too.
            DebugLog.logDebug(23, e.toString());
            DebugLog.logError(23, "CM+HT http connect failed", new Object[0]);
            throw new IOException(Integer.toString(30));
        }
        DebugLog.logDebug(23, "CM+HT http connected");
    }

    /**
	 * Release WakeLock instance.
	 */
    public final void releaseWakeLock()
    {
        // release wakelock if it exists
        if (wakeLock != null)
        {
            // Clearing the field lets a later acquireWakeLock create a new lock.
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
	 * Disconnect HTTP connection
     * @throws IOException 
	 */
    public final void disconnect() throws IOException
    {
        try
        {
            if (connection != null)
            {
                connection.disconnect();
                // Once connection is null, the accessors below return 0 or null instead of using a
                // closed connection.
                connection = null;
            }

        }
        catch (Exception e)
        {
            throw new IOException("Disconnection HTTP connection failed");
        }
    }

    /**
	 * @return response code 
     * @throws IOException 
	 */
    public final int getResponseCode() throws IOException
    {

        if (connection == null)
        {
            return 0;
        }
        // If sendRequest has not connected, getResponseCode connects first, then blocks until the
        // status line arrives or the read timeout passes.
        return connection.getResponseCode();
    }

    /**
	 * @return response message
     * @throws IOException 
	 * 
	 */
    public final String getResponseMessage() throws IOException
    {
        if (connection == null)
        {
            return null;
        }
        return connection.getResponseMessage();
    }

    /**
	 * return opened inputstream
     * @return 
     * @throws IOException 
	 */
    public final InputStream openInputStream() throws IOException
    {
        DebugLog.logInfo(23, "CM+HT in openInputStream");
        if (connection == null)
        {
            return null;
        }

        // For POST and PUT, the body should be written and its stream closed through
        // openOutputStream before this is read.
        return connection.getInputStream();
    }

    /**
	 * return opend output stream.
     * @return 
     * @throws IOException 
	 */
    public final OutputStream openOutputStream() throws IOException
    {
        DebugLog.logInfo(23, "CM+HT in openOutputStream");
        if (connection == null)
        {
            return null;
        }
        return connection.getOutputStream();
    }

    /** 
	 * Gets the response header fields
     * @return 
	 */
    @SuppressWarnings("rawtypes")
    public final Map getHeaderFields()
    {
        if (connection == null)
        {
            return null;
        }
        // Keys are header names and values are lists of header values; the status line appears
        // under a null key.
        return connection.getHeaderFields();

    }
}
