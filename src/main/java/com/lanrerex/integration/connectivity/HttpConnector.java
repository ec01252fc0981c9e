package com.lanrerex.integration.connectivity;

import android.content.Context;
import android.content.res.Resources;
import android.os.PowerManager;

import com.lanrerex.blocking.NetManager;
import com.lanrerex.build.Config;
import com.lanrerex.integration.CausedException;
import com.lanrerex.integration.MessageException;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.logging.Logger;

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
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Handles connections and actual streams for HTTP connections. The actual communication with
 * the server does not happen here, this is simply a wrapper for the transport on HTTP.
 *
 */
public final class HttpConnector
{
	//data attributes
	public HttpURLConnection connection = null;
	private static String storePassword = "KEYSTORE_PASSWORD";
	private static String trustStoreName = "dallenia_ks";
	/**
	 * Loaded once from a raw resource and shared by every connector. It is only written inside the
	 * static synchronized loadTrustStore.
	 */
	private static KeyStore trustStore = null;
	/**
	 * This flag is process-wide and one-way. After the first SSL failure, every later HTTPS
	 * connection gets the bundled trust store. It is read and written only under lock.
	 */
	private static boolean sslFallback = false;
	private static Object lock = new Object();
	private PowerManager.WakeLock wakeLock = null;
	private String url = null;
	private int requestMode;
	private int connectTimeout;
	private int readTimeout;
            
	/**
	 * Install the bundled trust store certificates in the connection's
	 * trust manager.
	 * 
	 * @param urlConn
	 * @throws NoSuchAlgorithmException 
	 * @throws KeyManagementException 
	 */
	public static void installTrustManager (HttpsURLConnection urlConn) throws KeyManagementException, NoSuchAlgorithmException 
            {
            TrustManagerFactory tmFactory;
            KeyStore keyStore;
            Logger.logWarning(23, "CM+HT Installing the trust manager");

            // If loading or factory init fails, the method returns and the connection keeps its
            // default socket factory. A null store, when the resource is absent, makes the factory
            // use the platform's default trust anchors.
            try {
            	keyStore = HttpConnector.loadTrustStore();
			} catch (Exception | AssertionError e) {
				e.printStackTrace();
				return;
			}
            tmFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            try {
				tmFactory.init(keyStore);
			} catch (KeyStoreException e1) {
				e1.printStackTrace();
				return;
			}
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, tmFactory.getTrustManagers(), null);
            SSLSocketFactory  sslFactory = ctx.getSocketFactory();
            // The factory is set on this connection only, so the default for other HTTPS
            // connections is unchanged.
            urlConn.setSSLSocketFactory(sslFactory);
	}

	public static boolean isSslFallback() {
		synchronized(lock) {
			return sslFallback;
		}
	}
	
	public static void enableSslFallback() {
		synchronized(lock) {
			sslFallback = true;
		}
	}

	public HttpConnector()
	{ }

	// synchronized so that the shared trust store is only initialized once
	private synchronized static KeyStore loadTrustStore()
	{
		if(trustStore != null)
			return trustStore;
		try {
			trustStore = KeyStore.getInstance("BKS");
			Resources res = CM_App.getInstance().getApplicationContext().getResources();
			int resourceId = res.getIdentifier(trustStoreName, "raw", "com.lanrerex.app.vnotes");
			// 0 means the raw resource is not packaged, and null is returned.
			if(resourceId == 0) {
				return null;
			}
			else {
				InputStream is = res.openRawResource(resourceId);
				try {
					trustStore.load(is, storePassword.toCharArray());
				}
				finally {
					// The stream is closed even when load throws.
					is.close();
				}
				return trustStore;
			}
		}
		catch (Exception e) {
			// Load failures become an AssertionError. It is not an Exception, so the catch in
			// installTrustManager names it explicitly.
			throw new AssertionError(e);
		}
	}
	
	public final void acquireWakeLock() {
		// The lock is taken at most once per connector, and a second call while it is held does
		// nothing. A partial lock keeps the CPU running with the screen off until releaseWakeLock.
		if(wakeLock == null) {
			PowerManager pm = (PowerManager)CM_App.getInstance().getApplicationContext().getSystemService(Context.POWER_SERVICE);
			if(pm != null) {
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CM Http wakeup" );
				wakeLock.acquire();
			}
		}
	}
	
	/**
	 * Connect to a specific URL based on the context supplied by the caller. There are dependencies in these
	 * values and this function does not do the verification of these values.
	 * 
	 * @param connString string representation of the url.
	 * @param connMode request mode to be used on this connection (GET/DELETE/POST/PUT)
	 * @param connectTimeout milliseconds to wait on the initial connection before giving up (0 = forever)
	 * @param readTimeout milliseconds to wait while receiving data before giving up (0 = forever)
	 * @throws CausedException any failure while opening or setting up the connection.
	 */
	public final void connect(String connString, int connMode, int connectTimeout, int readTimeout) throws CausedException
	{
		// keep a copy of the connection settings for a later reconnect
		try {
			// The raw string, mode and timeouts are kept so send can reconnect with the same
			// parameters after an SSL failure.
			url = null;
			if(connString != null) {
				url = new String(connString);
			}
			requestMode = connMode;
			this.connectTimeout = connectTimeout;
			this.readTimeout = readTimeout;
			 URL url = new URL(connString);
			 String protocol = url.getProtocol();
			 String host = url.getHost();
			 int port = url.getPort();
			 String file = url.getFile();
			 // getPort returns -1 when the URL names no port, so the URL is rebuilt only when a
			 // port is given.
			 if (host != null && host.length() > 0 && port > 0)
			 {
				 // rebuild the URL from its parts with the explicit port
			     url = new URL(protocol, host, port, file);
			 }
			URLConnection objCon = url.openConnection();
			// Now make sure this is an HTTP connection, (only those are supported by this class,
			// we don't want anyone accidentally using this for some other type of connection)
			if(objCon instanceof HttpURLConnection) {
				if(objCon instanceof javax.net.ssl.HttpsURLConnection) {
					// HTTPS uses the default trust chain until an earlier SSL failure has switched
					// on the fallback.
					if(isSslFallback())
						installTrustManager((HttpsURLConnection)objCon);
				}
				else {
				// for http connections, check the type of the active network
				if(!Logger.isEmulator() && (Config.buildMode == 2 || Config.buildMode == 4 || Config.buildMode == 5) && Config.mobileOnly) {
					NetManager mgr = NetManager.getInstance();
					int type = mgr.getNetType();
					// A negative type means no active network, and the connection goes ahead. Any
					// type outside the four listed aborts with a MessageException.
					if(type >=0 ) {
						if(type != 0 &&
								5 != type &&
									2 != type &&
										12 != type) {
							throw new MessageException("WIFI CONNECTED");
						}		
					} else {
						Logger.logDebug(23, "CM+HT ActiveNetwork none");
					}
				}
				}
				
				// Set the allocated local member to our local var for the URLConnection
				connection = (HttpURLConnection)objCon;
				// Redirects are not followed, so a 3xx status reaches the caller through
				// getResponseCode.
				connection.setInstanceFollowRedirects(false);
				connection.setAllowUserInteraction(false);
				// POST (1) and PUT (3) send a body and must not be cached
				if(connMode == 1 || connMode == 3) {
					connection.setUseCaches(false);
					// Output has to be enabled before connecting, or getOutputStream fails for
					// POST and PUT.
					connection.setDoOutput(true);
				}
				// Set the timeouts on the read/initial connections
				connection.setConnectTimeout(connectTimeout);
				connection.setReadTimeout(readTimeout);
			}
			else
				throw new IOException("Not an HTTP connection");
		}
		catch(Exception e) {
			e.printStackTrace();
			// Every failure, including an unaccepted network type or a malformed or null URL,
			// surfaces as a CausedException carrying the URL string.
			throw new CausedException(connString, e);
		}
	}

	/**
	 * Sets the request method and headers on the current connection and connects it.
	 * On an SSL failure the connection is retried once with the bundled trust store.
	 * @param httpHeaders request headers to set, may be null
	 * @param packetSize length of the body for POST and PUT requests
	 * @throws IOException
	 */
	public final void send(Hashtable httpHeaders, int packetSize) throws IOException {
		// Without an earlier successful connect, send returns silently.
		if(connection == null)
			return;
		try
		{
			// set request method and add header
			if(requestMode == 1) {
				connection.setRequestMethod("POST");
				// The body must be exactly packetSize bytes, or the output stream fails.
				connection.setFixedLengthStreamingMode(packetSize);
				Logger.logDebug(46, "HttpThead, setRequetMethod post");
			}
			else if(requestMode == 3) {
				connection.setRequestMethod("PUT");
				connection.setFixedLengthStreamingMode(packetSize);
				Logger.logDebug(46, "HttpThead, setRequetMethod put");
			}
			else if(requestMode == 4) {
				connection.setRequestMethod("DELETE");
				Logger.logDebug(46, "HttpThead, setRequetMethod delete");
			}
			else if(requestMode == 0){
				connection.setRequestMethod("GET");
				Logger.logDebug(46, "HttpThead, setRequetMethod get");
			}
			else {
				// Modes other than 0, 1, 3 and 4 throw "405", which the catch-all below turns into
				// "30".
				throw new IOException(Integer.toString(405));
			}
			
			// add in the header information to this packet
			if(httpHeaders != null && httpHeaders.isEmpty() == false) {
				Enumeration keyEnum = httpHeaders.keys();
				while(keyEnum.hasMoreElements()) {
					final String key = (String)keyEnum.nextElement();
					final String value = (String)httpHeaders.get(key);
					connection.setRequestProperty(key, value);
				}
			}
			connection.connect();
		}
		catch(SocketTimeoutException s) {
			Logger.logDebug(23, s.toString());
			// Error codes travel as the IOException message: "31" for a timeout and "30" for any
			// other connect failure.
			throw new IOException(Integer.toString(31));
		}
		catch(SSLException e) {
			// certificate check failed: retry once with the bundled trust store installed
			Logger.logDebug(23, e.toString());
			// Only one SSL retry per process. Once fallback is on, any further SSL failure is
			// final.
			if(isSslFallback()) {
				Logger.logError(23, "CM+HT http connect failed", new Object[0]);
				throw new IOException(Integer.toString(30));
			}
			else {
				// The flag is set before reconnecting so that connect installs the bundled trust
				// store on the new connection.
				enableSslFallback();
			}
			try {
				// connect builds a fresh connection from the saved settings, so the method and
				// headers have to be applied again below.
				disconnect();
				connect(url, requestMode, connectTimeout, readTimeout);
				
				if(requestMode == 1) {
					connection.setRequestMethod("POST");
					connection.setFixedLengthStreamingMode(packetSize);
					Logger.logDebug(46, "HttpThead, setRequetMethod post");
				}
				else if(requestMode == 3) {
					connection.setRequestMethod("PUT");
					connection.setFixedLengthStreamingMode(packetSize);
					Logger.logDebug(46, "HttpThead, setRequetMethod put");
				}
				else if(requestMode == 4) {
					connection.setRequestMethod("DELETE");
					Logger.logDebug(46, "HttpThead, setRequetMethod delete");
				}
				else if(requestMode == 0){
					connection.setRequestMethod("GET");
					Logger.logDebug(46, "HttpThead, setRequetMethod get");
				}
				else {
					throw new IOException(Integer.toString(405));
				}
				
				// add in the header information to this packet
				if(httpHeaders != null && httpHeaders.isEmpty() == false) {
					Enumeration keyEnum = httpHeaders.keys();
					while(keyEnum.hasMoreElements()) {
						final String key = (String)keyEnum.nextElement();
						final String value = (String)httpHeaders.get(key);
						connection.setRequestProperty(key, value);
					}
				}
				connection.connect();
			}
			catch(Exception f) {
				Logger.logDebug(23, f.toString());
				Logger.logError(23, "CM+HT http connect failed", new Object[0]);
				throw new IOException(Integer.toString(30));
			}
		}
		catch(Exception e) {
			Logger.logDebug(23, e.toString());
			Logger.logError(23, "CM+HT http connect failed", new Object[0]);
			throw new IOException(Integer.toString(30));
		}
		Logger.logDebug(23, "CM+HT http connected");
	}
	
	/**
	 * Disconnects and drops the current connection.
	 * Will do nothing if connection does not exist.
	 */
	public final void disconnect() throws IOException {
		try {
			if(connection != null) {
				connection.disconnect();
				// The field is cleared so later calls return their null or 0 results.
				connection = null;
			}
		}
		catch(Exception e) {
			throw new IOException("Disconnection HTTP connection failed");
		}
	}
	
	public final void releaseWakeLock() {
		if(wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * 0 means there is no connection, since it is not a valid HTTP status.
	 */
	public final int getResponseCode() throws IOException{
		if(null != connection) {
			return connection.getResponseCode();
		}
		else
			return 0;
	}

	public final String getResponseMessage() throws IOException{
		if(null != connection) {
			return connection.getResponseMessage();
		}
		else
			return null;
	}

	/**
	 * This call returns the input stream of the current connection, or null if there is none.
	 */
	public final InputStream openInputStream() throws IOException{
		Logger.logInfo(23,"CM+HT in openInputStream");

		if(null != connection) {
			return connection.getInputStream();
		}
		else
			return null;
	}

	public final OutputStream openOutputStream() throws IOException{
		Logger.logInfo(23,"CM+HT in openOutputStream");

		if(null != connection) {
			return connection.getOutputStream();
		}
		else
			return null;
	}

	public final Map getHeaderFields(){
		if(null != connection) {
			return connection.getHeaderFields();
		}
		else
			return null;
	}
}
