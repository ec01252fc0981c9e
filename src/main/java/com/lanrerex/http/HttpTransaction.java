/*
 * Runs one HTTP request at a time against a REST backend and reports each outcome to RestService.
 * A start method records the URL, mode, body or audio part and request type, marks the transaction
 * active and queues event 0x3c0001. handleEvent then creates an HttpConnection bound to this
 * object. isReady resolves the full URL, adds identity headers, optional digest authentication,
 * the body and a timeout, and opens the connection. transfer receives each status and data chunk,
 * updates the stored server location, retries once after a send timeout and ends the request
 * through release before calling finishTransaction. init must run first, because it fetches the
 * shared singletons and registers the handler.
 */
package com.lanrerex.http;

import com.lanrerex.blocking.CommandCode;
import com.lanrerex.blocking.CommandTable;
import com.lanrerex.build.Config;
import com.lanrerex.core.Clock;
import com.lanrerex.core.EventHandler;
import com.lanrerex.core.EventManager;
import com.lanrerex.integration.StreamHandler;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.integration.g.Base64Encoder;
import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.util.ActionHandler;
import com.lanrerex.util.DigestAuth;
import com.lanrerex.util.HttpConnection;
import com.lanrerex.util.StringUtil;

public final class HttpTransaction extends ActionHandler implements EventHandler, StreamHandler
{

    /**
     * Base URL chosen in init from Config.isPrimary; isReady uses it only when neither a per-type
     * location nor key 6144 is stored.
     */
    private static String locatorUrl;
    private RestService callback;
    private ConfigStore settings;
    private EventManager messageQueue;
    private Clock clock;
    private String url;
    private HttpConnection connection;
    private int counter;
    private int mode;
    private boolean active;
    /**
     * isReady sends at most one payload: a non-empty body takes precedence over audioPart.
     */
    private byte[] body;
    private AudioPart audioPart;
    /**
     * Running total of bytes accepted by receiveData; the transaction ends when it reaches the
     * response's bytesTotal.
     */
    private int bytesSent;
    /**
     * Set when status 42 triggers the single automatic restart; the next final status clears it,
     * and success or a non-stale 401 is then reported as 42.
     */
    private boolean sendTimedOut;
    /**
     * Indexed by requestType, so only request type 0 has a slot; each entry is persisted under key
     * requestType + 33.
     */
    private DigestAuth authTokens[] = new DigestAuth[1];
    /**
     * Selects the stored location (requestType + 6176), password key (requestType + 6208), queue
     * id, request options and auth slot.
     */
    private int requestType;
    CommandCode traceContext;
    
    /**
     * Ends the current request and resets every per-request field, so a new start method's
     * assertions on active, url, body and audioPart hold again.
     */
    private void release()
    {
        Logger.logDebug(50, "Release Http request");
        if(connection != null)
        {
            connection.release();
            connection = null;
        }
        url = null;
        body = null;
        audioPart = null;
        bytesSent = 0;
        // Drops any still-queued start event so it cannot open a connection for a request that has
        // already ended.
        EventManager.removeEvents(0x3c0001, null);
        active = false;
        EventTask.post(new ReleaseEvent());
    }

    @Override
    public final int transfer(int httpStatus, String message, int bytesTotal, byte buff[], int offset, int length)
    {
        boolean doNotificationOnly = false;
        // Every call posts a ResetEvent with the status and lengths before any branch runs.
        EventTask.post(new ResetEvent(httpStatus, length, bytesTotal, message));
        Logger.assertTrue(httpStatus != 60);
        // Drop the stored location once these statuses persist past the configured timeout
        if(httpStatus == 30 || httpStatus == 31)
        {
            // Key 6145 holds the seconds at which status 30 or 31 was first seen. For example,
            // with 1000 stored and the default limit of 43200, a repeat at 44201 removes the
            // timestamp and the per-type location, so isReady falls back to the locator base.
            int now = settings.getInt(6145, 0, 0);
            long longSeconds = Clock.currentTimeSeconds();
            int seconds = (int)longSeconds;
            if(now > 0)
            {
                int currentContentManagerUrlTimeoutSec = settings.getInt(6146, 0, 0xa8c0);
                if(seconds - now > currentContentManagerUrlTimeoutSec)
                {
                    settings.removeInt(6145);
                    settings.removeString(requestType + 6176);
                }
            } else
            {
                settings.setInt(6145, seconds);
            }
        } else
        {
            // Any other status clears the timestamp, since 0x1801 is the same key as 6145.
            settings.removeInt(0x1801);
        }
        // Redirects and 503 always end the request here; only a 301 with a non-blank Retry-After
        // asks the callback to retry.
        if(httpStatus == 503 || httpStatus >= 300 && httpStatus <= 307)
        {
            String nlc = null;
            boolean requestRetry = true;
            nlc = connection.getHeader("Retry-After");
            Logger.logDebug(50, "CM+RST  RetryAfter " + (nlc != null ? nlc : "null"));
            if(httpStatus == 301)
            {
                String location = connection.getHeader("Location");
                EventTask.post(new RedirectEvent(location));
                // The part of Location before the request URL becomes the new per-type base; with
                // url "items" and Location "X/api/items", "X/api/" is stored. The update flag is
                // true only when a location was already stored.
                if(location != null && location.indexOf(url) != -1)
                {
                    int index = location.indexOf(url);
                    String newLocation = location.substring(0, index);
                    String oldLocation = settings.getString(requestType + 6176, 0, "");
                    boolean update = !oldLocation.equals("");
                    settings.setString(requestType + 6176, 0, newLocation, update);
                }
                if(StringUtil.isBlank(nlc))
                    requestRetry = false;
            } else
            {
                requestRetry = false;
            }
            // Release comes before the callback so that a new request started from
            // finishTransaction passes the !active assertion.
            release();
            callback.finishTransaction(httpStatus, requestRetry);
        } else
        if(httpStatus == 42)
        {
            // A send timeout restarts the same request type once, using its queue id as the URL;
            // the assertion rules out a second restart within the retry.
            Logger.assertTrue(!sendTimedOut);
            release();
            sendTimedOut = true;
            Logger.logWarning(50, "CM+RST handle sending timeout");
            // release must run first, because startRequest asserts that url is null and the
            // transaction is inactive.
            startRequest(RequestTypes.queueIds[requestType], requestType, traceContext);
        } else
        {
            if(httpStatus == 401 || httpStatus == 200)
            {
                // A challenge from a 401 or 200 replaces and persists the stored token. A stale
                // challenge turns the result into -1 with notification-only set, and a 200 still
                // goes on to deliver its data below.
                DigestAuth auth = connection.getChallenge();
                int resultStatus = httpStatus;
                if(auth != null)
                {
                    authTokens[requestType] = auth;
                    authTokens[requestType].storeToDb(requestType + 33);
                    if(authTokens[requestType].isStale())
                    {
                        doNotificationOnly = true;
                        resultStatus = -1;
                    }
                }
                // A 401 always ends the request here. After a timeout retry, a non-stale challenge
                // is reported as 42 so the caller sees the original timeout.
                if(httpStatus == 401)
                {
                    release();
                    if(sendTimedOut)
                    {
                        sendTimedOut = false;
                        if(!doNotificationOnly)
                            resultStatus = 42;
                    }
                    callback.finishTransaction(resultStatus, doNotificationOnly);
                    return length;
                }
            }
            // Server and client errors end the request without retry and clear any pending timeout
            // retry state.
            if(httpStatus == 500)
            {
                Logger.logError(50, "server error", new Object[0]);
                release();
                if(sendTimedOut)
                    sendTimedOut = false;
                callback.finishTransaction(httpStatus, false);
            } else
            if(httpStatus >= 400 && httpStatus <= 417)
            {
                release();
                if(sendTimedOut)
                    sendTimedOut = false;
                callback.finishTransaction(httpStatus, false);
            } else
            if(httpStatus >= 60 && (httpStatus == 200 || httpStatus == 201 || httpStatus == 204))
            {
                // After a timeout retry, a success status is reported as 42 and its body is
                // discarded.
                if(sendTimedOut)
                {
                    release();
                    sendTimedOut = false;
                    Logger.logWarning(50, (new StringBuilder()).append("CM+RST handle sending timeout, get ").append(httpStatus).toString());
                    callback.finishTransaction(42, false);
                } else
                if(httpStatus == 200 || httpStatus <= 204)
                {
                    // receiveData may accept fewer bytes than offered, and transfer returns that
                    // count. For example, with bytesTotal 1000 and chunks of 600 and 400, the
                    // request is released after the second chunk.
                    length = callback.receiveData(buff, offset, length, bytesTotal);
                    bytesSent += length;
                    Logger.assertTrue(bytesSent <= bytesTotal);
                    if(bytesSent == bytesTotal)
                        release();
                } else
                {
                    release();
                    Logger.logError(50, (new StringBuilder()).append("Other http error status: ").append(httpStatus).toString(), new Object[0]);
                    callback.finishTransaction(httpStatus, false);
                }
            } else
            {
                // Every remaining status ends the request; status 1 releases silently without
                // calling finishTransaction.
                release();
                if(sendTimedOut)
                    sendTimedOut = false;
                if(httpStatus != 1)
                    callback.finishTransaction(httpStatus, false);
            }
        }
        return length;
    }

    @Override
    public final void finish()
    {
    }

    /**
     * Aborts an active request and passes the event code to the callback as its status; an
     * inactive transaction ignores the event.
     */
    @Override
    public final void onEvent(int what)
    {
        if(active)
        {
            release();
            callback.finishTransaction(what, false);
        }
    }

    /**
     * Handles only 3932161 (0x3c0001), the start event queued by the start methods; all other
     * codes are ignored.
     */
    @Override
    public final void handleEvent(int what, Object objp, int arg1, int arg2)
    {
        switch(what)
        {
        default:
            break;

        case 3932161: 
            // With no URL left there is nothing to open, so the request ends with status 10.
            if(url == null)
            {
                release();
                callback.finishTransaction(10, false);
            } else
            {
                // The previous connection must already have been released; this object serves as
                // both of the connection's handlers.
                Logger.assertTrue(connection == null);
                connection = new HttpConnection(this, this);
                EventTask.post(new ConnectEvent());
                connection.scheduleRetry();
            }
            break;
        }
    }

    /**
     * Starts a request with no payload in mode 0, which SendEvent labels 'g'; each mode other than
     * 0 is labelled 'p'.
     */
    public final boolean startRequest(String overlay, int reqId, CommandCode code)
    {
        Logger.assertTrue(overlay != null);
        Logger.assertTrue(RequestTypes.isValid(reqId));
        Logger.assertTrue(!active);
        Logger.assertTrue(url == null);
        EventTask.post(new StartEvent(reqId, overlay));
        requestType = reqId;
        mode = 0;
        url = overlay;
        audioPart = null;
        traceContext = code;
        active = true;
        messageQueue.queueEvent(0x3c0001, null, 0, 0);
        return true;
    }

    /**
     * Starts a mode 1 request whose multipart body isReady assembles from the audio part.
     */
    public final boolean startPartRequest(String url, AudioPart audioData, int reqId, CommandCode code)
    {
        Logger.assertTrue(url != null);
        Logger.assertTrue(audioData != null);
        Logger.assertTrue(RequestTypes.isValid(reqId));
        Logger.assertTrue(!active);
        Logger.assertTrue(this.url == null);
        Logger.assertTrue(body == null);
        Logger.assertTrue(audioPart == null);
        EventTask.post(new PostEvent(reqId, audioData.length, audioData.name, audioData.contentType));
        requestType = reqId;
        mode = 1;
        this.url = url;
        audioPart = audioData;
        body = null;
        traceContext = code;
        active = true;
        messageQueue.queueEvent(0x3c0001, null, 0, 0);
        return true;
    }

    /**
     * Queues a mode 3 request with a form body but, unlike the other start methods, checks none of
     * the preconditions.
     */
    public final boolean startBodyRequest(String overlay, byte body[], int reqId, CommandCode code)
    {
        requestType = reqId;
        mode = 3;
        url = overlay;
        this.body = body;
        audioPart = null;
        traceContext = code;
        active = true;
        messageQueue.queueEvent(0x3c0001, null, 0, 0);
        return true;
    }

    /**
     * Must run before any start method: it fetches the shared singletons, clears per-request state
     * and registers for the 0x3c0000 events.
     */
    public final void init()
    {
        if(Config.isPrimary)
            locatorUrl = "https://locator1.service.example:443/locator/";
        else
            locatorUrl = "https://locator2.service.example:443/locator/";
        settings = ConfigStore.getInstance();
        messageQueue = EventManager.getInstance();
        callback = RestService.getInstance();
        clock = Clock.getInstance();
        active = false;
        url = null;
        connection = null;
        body = null;
        counter = 0;
        audioPart = null;
        sendTimedOut = false;
        bytesSent = 0;
        messageQueue.addHandler(0x3c0000, this);
        // A stored token is restored only for request types that also have a stored location; a
        // failed database load leaves the slot null.
        for(int i = 0; i <= 0; i++)
        {
            String oldLocation = settings.getString(i + 6176, 0, "");
            if(oldLocation != null && !oldLocation.equals(""))
            {
                authTokens[i] = new DigestAuth();
                if(!authTokens[i].initFromDb(i + 33))
                    authTokens[i] = null;
            }
        }

    }

    /**
     * Queues a mode 4 request with no payload and no precondition checks.
     */
    public final boolean startStream(String overlay, int reqId, CommandCode code)
    {
        requestType = reqId;
        mode = 4;
        url = overlay;
        body = null;
        audioPart = null;
        traceContext = code;
        active = true;
        messageQueue.queueEvent(0x3c0001, null, 0, 0);
        return true;
    }

    /**
     * Starts a mode 1 request whose byte body is later sent as form-urlencoded content.
     */
    public final boolean startPostRequest(String url, byte body[], int reqId, CommandCode code)
    {
        Logger.assertTrue(url != null);
        Logger.assertTrue(body != null);
        Logger.assertTrue(RequestTypes.isValid(reqId));
        Logger.assertTrue(!active);
        Logger.assertTrue(this.url == null);
        Logger.assertTrue(this.body == null);
        Logger.assertTrue(audioPart == null);
        if(body != null)
            EventTask.post(new PostEvent(reqId, body.length));
        requestType = reqId;
        mode = 1;
        this.url = url;
        this.body = body;
        audioPart = null;
        traceContext = code;
        active = true;
        messageQueue.queueEvent(0x3c0001, null, 0, 0);
        return true;
    }

    @Override
    public final boolean isReady()
    {
        boolean tlsOn = false;
        // With no per-type location, the base comes from key 6144 or locatorUrl, and tlsOn then
        // suppresses digest authentication.
        String location = settings.getString(requestType + 6176, 0, "");
        boolean started = false;
        if(location.equals(""))
        {
            location = settings.getString(6144, 0, locatorUrl);
            tlsOn = true;
        }
        String fullUrl;
        // An absolute URL is used as given; otherwise the request URL is appended to the base.
        if(url.indexOf("http://") != -1 || url.indexOf("https://") != -1)
            fullUrl = url;
        else
            fullUrl = (new StringBuilder()).append(location).append(url).toString();
        EventTask.post(new SendEvent(mode == 0 ? 'g' : 'p', fullUrl));
        connection.open(mode, fullUrl, RequestTypes.requestOptions[requestType]);
        String mdn = settings.getString(0, 0, "");
        String meid = settings.getString(18, 0, "");
        String msid = settings.getString(15, 0, "");
        String carrierId = settings.getString(17, 0, "ExampleCarrier");
        String nai = (new StringBuilder()).append(settings.getString(4, 1, "")).append("@").append(settings.getString(6, 1, "")).toString();
        String esn = settings.getString(14, 0, "");
        connection.setHeader("Carrier", carrierId);
        connection.setHeader("ESN", esn);
        connection.setHeader("MEID", meid);
        connection.setHeader("MSID", msid);
        connection.setHeader("NAI-1", nai);
        connection.setHeader("MDN", mdn);
        connection.setHeader("SM-REST", "1");
        connection.setHeader("Q-ID", RequestTypes.queueIds[requestType]);
        connection.setHeader("AND-MDN", ConfigStore.getBackendVersion());
        // Authentication is added only with a stored token, a per-type location and an MDN; a
        // missing or empty password key only logs a warning.
        if(authTokens[requestType] != null && !tlsOn && mdn != null)
        {
            String pwdKey = settings.getString(requestType + 6208, 0, null);
            String encoded = null;
            if(pwdKey == null)
            {
                Logger.logWarning(50, "CM+RST no pwd key");
            } else
            {
                int keyLen = pwdKey.length();
                int keyEncodedLen = 0;
                if(pwdKey.length() == 0)
                {
                    Logger.logWarning(50, "CM+RST empty pwd key");
                } else
                {
                    // The key is Base64-encoded twice; the result must fit in 64 characters
                    keyLen += 2;
                    // For a 10-character key: 12 gives 18, then 24, which is below 64, so the key
                    // is encoded. A 34-character key gives 36, 50 and then 64, which fails the
                    // check.
                    keyEncodedLen = (keyLen / 3) * 4 + 2;
                    int encodereSize = (keyEncodedLen / 3) * 4;
                    if(64 > encodereSize)
                    {
                        byte key[] = Base64Encoder.encode(pwdKey.getBytes());
                        key = Base64Encoder.encode(key);
                        encoded = new String(key);
                        // Only the first 64 characters of the double encoding are used.
                        if(encoded.length() > 64)
                            encoded = encoded.substring(0, 64);
                    } else
                    {
                        Logger.logError(50, "CM+RST pwd key too big", new Object[0]);
                    }
                }
            }
            if(encoded != null)
                connection.setAuthenticator(authTokens[requestType], mdn, encoded);
        }
        int bodyLen = 0;
        if(body != null)
            bodyLen += body.length;
        // A non-empty body is always sent as form-urlencoded, and audioPart is then ignored.
        if(bodyLen > 0)
        {
            connection.setContentInfo(bodyLen, "application/x-www-form-urlencoded");
            connection.setBodySegment(body, bodyLen);
        } else
        if(audioPart != null)
        {
            connection.setMultipartForm(audioPart.name, audioPart.contentType, audioPart.length);
            if(audioPart.length > 0)
            {
                // The send buffer is the form header bytes, followed by the audio data and then
                // the trailer, and is sized by formLength.
                int totalBodyLen = connection.formLength;
                byte sendBuff[] = new byte[totalBodyLen];
                Logger.logDebug(50, (new StringBuilder()).append("Total length: ").append(totalBodyLen).toString());
                Logger.logDebug(50, (new StringBuilder()).append("First Body: \n").append(connection.formBytes.toString()).toString());
                System.arraycopy(connection.formBytes, 0, sendBuff, 0, connection.formBytes.length);
                int currentPirate = 0 + connection.formBytes.length;
                Logger.logDebug(50, (new StringBuilder()).append("position after first part: ").append(currentPirate).toString());
                System.arraycopy(audioPart.data, 0, sendBuff, currentPirate, audioPart.length);
                currentPirate += audioPart.length;
                Logger.logDebug(50, (new StringBuilder()).append("position after audio part: ").append(currentPirate).toString());
                System.arraycopy(connection.formTrailer.getBytes(), 0, sendBuff, currentPirate, connection.formTrailer.length());
                Logger.logDebug(50, (new StringBuilder()).append("Send buffer length: ").append(sendBuff.length).toString());
                connection.setBodySegment(sendBuff, totalBodyLen);
            }
        }
        if(traceContext != null)
        {
            CommandCode commandcode = traceContext;
            long longSeconds = Clock.currentTimeSeconds();
            // The trace header is built from the command code, the MDN and the current time in
            // seconds, and is set only when non-empty.
            String cmd = CommandTable.buildTraceHeader(commandcode, mdn, (int)longSeconds);
            if(cmd != null && cmd.length() > 0)
                connection.setHeader("dynaTrace", cmd);
        }
        connection.setContinueOnSend(false);
        // 30 is the default timeout; a value under key 4864 overrides it.
        int timeout = 30;
        timeout = settings.getInt(4864, 0, timeout);
        connection.setTimeout(timeout);
        started = true;
        return started;
    }

    /**
     * Unregisters the handler and persists the stored token. If a connection is still open, it
     * aborts through onEvent with 1204, which reports to the callback only while a request is
     * active.
     */
    public final void cancel()
    {
        EventManager.removeHandler(0x3c0000, this);
        for(int i = 0; i <= 0; i++)
            if(authTokens[i] != null)
                authTokens[i].storeToDb(i + 33);

        if(connection != null)
            onEvent(1204);
    }
}
