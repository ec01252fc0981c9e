/*
 * Fetches an upgrade URL in two phases. requestFetch starts a network request of type 5 with this
 * object as its listener. onStarted then either reports a failure through onFinished or builds the
 * request headers from UpgradeManager and calls onReady. run, the thread body, opens the
 * connection, retries once with the SSL fallback, wraps the response in a ResponseStream, releases
 * the network request and reports through onFinished unless cancelled. The "S" cookie from
 * responses is kept in a static map and sent with every later request from any instance.
 */
package com.lanrerex.integration.upgrade;

import com.lanrerex.integration.ServiceListener;
import com.lanrerex.integration.connectivity.HttpConnector;
import com.lanrerex.integration.connectivity.NetRequest;
import com.lanrerex.integration.connectivity.NetRequestRegistry;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.util.StringUtil;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public final class UpgradeFetcher extends java.lang.Thread implements ServiceListener {
    /**
     * Shared by all instances; maps cookie name to value and is replayed as the Cookie header.
     */
    private static Map cookies;
    private String url;
    private Map params;
    private FetchListener callback;
    /**
     * 2 means a bad URL, a missing connection or another failure; 3 means the host could not be
     * resolved.
     */
    private int errorCode;
    /**
     * Guards request, cancelled and most writes to status.
     */
    private Object lock;
    private boolean cancelled;
    Cancelable cancelable;
    NetRequest request;
    /**
     * 0 idle, 1 waiting for onStarted, 2 headers built and onReady called.
     */
    private int status;

    public UpgradeFetcher(String inputUrl, FetchListener pFetchListener) {
        super();
        this.errorCode = 0;
        this.lock = new Object();
        this.cancelled = false;
        this.cancelable = null;
        this.request = null;
        this.status = 0;
        this.url = inputUrl;
        this.callback = pFetchListener;
    }

    /**
     * Returns null with errorCode set on any failure.
     */
    private ResponseStream fetchResponse(Map reqHeaders) {
        ResponseStream rs = null;
        try {

            URLConnection urlconn = openConnection2(reqHeaders);

            if (urlconn == null){
                this.errorCode = 2;
                return rs;
            }

            // On an SSL failure, switch to the SSL fallback once and retry.
            try {
                urlconn.connect();
            } catch (SSLException e) {
                Logger.logDebug(23, e.toString());
                // The fallback flag lives in HttpConnector, so it is already on only if an earlier
                // attempt failed.
                if (HttpConnector.isSslFallback()) {
                    // We tried the fall back - give up
                    errorCode = 2;
                    return rs;
                }

                // Must precede openConnection2 so the new connection gets the fallback trust
                // manager.
                HttpConnector.enableSslFallback();

                // now try again

                try {
                    urlconn = openConnection2(reqHeaders);
                    if (urlconn == null) {
                        errorCode = 2;
                        return rs;
                    }
                    urlconn.connect();
                } catch (UnknownHostException e1) {
                    errorCode = 3;  // could not resolve host
                    return rs;
                } catch (MalformedURLException e1) {
                    errorCode = 2;  // bad URL
                    e1.printStackTrace();
                    return rs;
                } catch (Exception e1) {
                    errorCode = 2;
                    e1.printStackTrace();
                    return rs;
                }
            } catch (UnknownHostException e) {
                errorCode = 3;
                return rs;
            } catch (MalformedURLException e) {
                errorCode = 2;
                e.printStackTrace();
                return rs;
            } catch (Exception e) {
                errorCode = 2;
                e.printStackTrace();
                return rs;
            }

            // For HTTP error statuses this throws, ending in the outer catch with errorCode 2.
            InputStream in = urlconn.getInputStream();
            if (in != null) {
                storeCookies(urlconn, new String[] {
                        "S"
                });
            } else {
                // Caught below, which sets errorCode 2.
                throw new RuntimeException("stream is null");
            }
            DataInputStream inStream = new DataInputStream(in);
            rs = new ResponseStream(inStream);
        } catch (UnknownHostException e) {
            errorCode = 3;
        } catch (MalformedURLException e) {
            errorCode = 2;
            e.printStackTrace();
        } catch (Exception e) {
            errorCode = 2;
            e.printStackTrace();
        }

        return rs;
    }

    // Keeps only the cookies whose names are listed.
    private static void storeCookies(URLConnection urlconn, String[] names) {
        Map headers = urlconn.getHeaderFields();
        Map params = new HashMap();
        for (String name : names) {
            params.put(name, name);
        }

        Set keys = headers.keySet();
        for (Object key : keys) {
            String header = (String) key;
            if (!StringUtil.isBlank(header) && header.equalsIgnoreCase("set-cookie")) {
                List cookieslist = (List) headers.get(header);
                for (Object aCookieslist : cookieslist) {
                    String v = (String) aCookieslist;
                    StringTokenizer tokenizer = new StringTokenizer(
                            v,
                            ";");
                    while (tokenizer.hasMoreTokens()) {
                        String cookie = tokenizer.nextToken();
                        int m = cookie.indexOf("=");
                        if (m < 0) {
                            // attribute without a value, e.g. HttpOnly
                            continue;
                        }
                        String cookiename = cookie.substring(0,
                                m);
                        String cookievalue = cookie.substring(m + 1);
                        boolean isvalid = true;
                        if (!params.containsKey(cookiename)) {
                            // The lower-case retry matches only names listed in lower case, so "s"
                            // does not match the listed "S".
                            if (!params.containsKey(cookiename.toLowerCase())) {
                                isvalid = false;
                            }
                        }
                        if (isvalid) {
                            // A later value for the same name replaces the earlier one.
                            cookies.put(cookiename, cookievalue);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null on any exception. Caller headers go first, then Cookie, then Content-Type,
     * which replaces any Content-Type the caller passed.
     */
    private URLConnection openConnection2(Map pHeaders) {
        URLConnection cxn = null;

        try {
            cxn = new URL(url).openConnection();

            if (cxn instanceof HttpsURLConnection) {
                try {
                    if (HttpConnector.isSslFallback()) {
                        // If installing the trust manager fails, the error is printed and the
                        // connection is returned without it.
                        HttpConnector.installTrustManager((HttpsURLConnection)cxn);
                    }
                } catch (KeyManagementException kme) {
                    kme.printStackTrace();
                } catch (NoSuchAlgorithmException nsae) {
                    nsae.printStackTrace();
                }
            }

            if (pHeaders != null) {

                Set keys = pHeaders.entrySet();

                for (Object key : keys) {

                    Map.Entry kv = (Map.Entry) key;

                    cxn.setRequestProperty((String) kv.getKey(), (String) kv.getValue());

                }
            }

            String cookie = buildCookieHeader();

            // When the cookie map is empty, no Cookie header is sent.
            if (cookie.length() > 0) {
                cxn.setRequestProperty("Cookie", cookie);
            }
            cxn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        } catch (Exception e) {
            cxn = null;
        }
        return cxn;
    }

    /**
     * Clearing the field makes further calls do nothing, so cancel runs at most once.
     */
    private void releaseCancelable() {
        if (this.cancelable != null) {
            this.cancelable.cancel();
            this.cancelable = null;
        }
    }

    /**
     * Builds "name=value;" pairs, for example "S=abc;", in HashMap order.
     */
    private static String buildCookieHeader() {
        StringBuilder sBuffer = new StringBuilder();
        Set keys = cookies.keySet();

        for (Object key : keys) {
            String k = (String)key;
            String v = (String)cookies.get(k);
            sBuffer.append(k).append("=").append(v).append(";");
        }
        return sBuffer.toString();
    }

    @Override
    public final void onStarted(int errCode) {

        // Ignored unless a requestFetch is waiting; errCode 1 is also ignored and leaves status at
        // 1.
        if (status != 1 || errCode == 1) return;

        // 0 and 10 count as success; 8 maps to 2 and any other code to 3.
        if (errCode != 0 && errCode != 10) {

            if (errCode == 8) {
                this.errorCode = 2;
            } else {
                this.errorCode = 3;
            }

            // The listener is told before the request is finished and status is reset.
            this.callback.onFinished(null, errorCode);
            synchronized (lock) {
                if (request != null) {
                    request.finish();
                    request = null;
                }
                status = 0;
            }
        } else {
            UpgradeManager upgradeManager = UpgradeManager.getInstance();
            this.params = upgradeManager.buildRequestHeaders();

            if (this.params == null) {
                Logger.logError(23, "mdn or meid is invalid.");
                this.errorCode = 2;
                this.callback.onFinished(null, errorCode);
                synchronized (lock) {
                    if (request != null) {
                        request.finish();
                        request = null;
                    }
                    status = 0;
                }
            } else {
                // An empty header map becomes null so fetchResponse sets no custom headers.
                if (this.params.size() == 0) {
                    this.params = null;
                }
                status = 2;
                this.callback.onReady();
            }

        }
    }

    @Override
    public final void onStopped(int pArg1) {
    }

    /**
     * Cancels the fetch: sets the flag, finishes the request and resets status. When still waiting
     * for onStarted, the cancelable runs at once; otherwise run invokes it after the fetch
     * returns.
     */
    public final void setCancelable(Cancelable pCancelable) {
        synchronized (lock) {
            this.cancelable = pCancelable;
            this.cancelled = true;
            if (request != null) {
                request.finish();
                request = null;
            }
            if (status == 1) {
                releaseCancelable();
            }
            status = 0;
        }
    }

    /**
     * Read under the lock because run checks it from the fetch thread.
     */
    public final boolean isCancelled() {
        synchronized (lock) {
            return this.cancelled;
        }
    }

    /**
     * Returns 0 when started, 1 when a fetch is already in progress and 2 when no NetRequest is
     * available.
     */
    public final int requestFetch() {
        int result = 0;
        if (status == 0) {
            status = 1;
            NetRequest req = NetRequestRegistry.create(5);
            if (req != null) {
                synchronized(lock) {
                    this.request = req;
                    this.request.start(this);
                }
            } else {
                Logger.assertWithMessage(false, "CM_NetworkFetcher GetNetRequest");
                result = 2;
            }
        } else {
            result = 1;
        }
        return result;
    }

    /**
     * params is set only in onStarted, so before onReady it is null and no custom headers are
     * sent.
     */
    @Override
    public final void run() {
        ResponseStream rs = null;
        try {
            rs = fetchResponse(this.params);
        } catch (Exception e) {
            this.errorCode = 2;
            e.printStackTrace();
        }
        // Status returns to 0 before onFinished, so the listener can start another fetch from the
        // callback.
        synchronized (lock) {
            if (request != null) {
                request.finish();
                request = null;
            }
            status = 0;
        }
        // A cancelled fetch never reaches onFinished; only the cancelable is run.
        if (isCancelled()) {
            releaseCancelable();
            return;
        }
        if (this.callback != null) {
            this.callback.onFinished(rs, errorCode);
        }
        // Covers a cancel made during the onFinished callback.
        if (isCancelled()) {
            releaseCancelable();
        }
    }

    static {
        cookies = new HashMap();
    }

}
