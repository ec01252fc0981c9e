/*
 * Drives one HTTP MMS transaction at a time for one of four queues. startSend records the target
 * URL and queue, sets busy and posts event 917505. handleEvent then takes the base URL from a
 * per-queue config key or the locator default, opens the connection, adds identity headers and
 * optional digest credentials, and queues the request. transfer receives status codes and body
 * chunks and handles redirects, Retry-After, 401 challenges, timeouts and body data; each path
 * that ends the transaction calls clearTransaction before reporting to MmsService. Incoming SMS
 * tagged "MMS" or "SCH" go to the service through handle.
 */
package com.lanrerex.mms;

import com.lanrerex.build.BuildConfig;
import com.lanrerex.auth.AuthProvider;
import com.lanrerex.auth.DigestAuthenticator;
import com.lanrerex.auth.HttpConnection;
import com.lanrerex.core.Clock;
import com.lanrerex.runtime.EventDispatcher;
import com.lanrerex.runtime.EventListener;
import com.lanrerex.integration.DataChannel;
import com.lanrerex.integration.codec.Base64;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;
import com.lanrerex.netmgr.CommandFormatter;
import com.lanrerex.netmgr.CommandId;
import com.lanrerex.sms2.CmSms;
import com.lanrerex.sms2.MessageFilter;
import com.lanrerex.sms2.SmsService;

public final class MmsTransactionHandler implements EventListener, MessageFilter, DataChannel {
    /**
     * Sizes sessionSlots and the init loop; QueueIds.isValidIndex checks against its own literal
     * 4, so the two must change together.
     */
    static final int kMaxSessions = 4;
    /**
     * Mode 0 appends url to the base address and sends no body; mode 1 sends pendingData as an
     * MMS-typed body.
     */
    private static final int URL_MODE_TEST = 0;
    private static final int URL_MODE_LOCATOR = 1;

    /* Default locator URL. */
    private static String locatorUrl = null;

    /* Services */
    ConfigHost settings;
    EventDispatcher scheduler;
    MmsService callbacks;
    Clock timer;

    AuthProvider httpFactory;
    HttpConnection httpClient;
    String url;
    /**
     * Set by startSend and cleared by clearTransaction; startSend asserts it is false.
     */
    boolean busy;
    /**
     * Set when a status 42 timeout restarts the request. While it is set, a later ordinary
     * response is reported as 42, and a failed 401 is reported as 42.
     */
    boolean abortPending;


    /**
     * One saved digest authenticator per queue; a slot is null when none was stored or its restore
     * failed.
     */
    DigestAuthenticator[] sessionSlots = new DigestAuthenticator[MmsTransactionHandler.kMaxSessions];

    /**
     * Body and sizes for mode 1. bytesReceived counts response bytes consumed and is compared with
     * the announced size to detect completion.
     */
    byte[] pendingData;
    int totalSize;
    int contentSize;
    int bytesReceived;
    int mode;
    int queueIndex;
    /**
     * Optional command formatted into the dynaTrace header and reused when a timed-out request is
     * restarted.
     */
    CommandId trace;

    /**
     * Initialises the MMS host.
     */
    public final void init() {
        /*
         * Picking the default locator based on the build flag.
         */
        if (BuildConfig.debug) {
            // The build flag picks the default locator, which is used only when the per-queue key
            // and key 4864 give no URL.
            MmsTransactionHandler.locatorUrl = "https://primary.mms-gateway.example:443/locator/";
        } else {
            MmsTransactionHandler.locatorUrl = "https://secondary.mms-gateway.example:443/locator/";
        }
        settings = ConfigHost.getInstance();
        scheduler = EventDispatcher.getInstance();
        callbacks = MmsService.getInstance();
        timer = Clock.getInstance();

        abortPending = false;
        busy = false;
        totalSize = 0;
        contentSize = 0;
        bytesReceived = 0;
        // Registered under 917504; handleEvent acts only on id 917505, which startSend posts.
        scheduler.addListener(917504, this);
        int i = 0;
        while (i < MmsTransactionHandler.kMaxSessions) {
            /* Per-queue server URL; a stored one means a saved authenticator may exist. */
            String lastDigest = settings.readString(i + 4896, 0, "");
            // Only queues with a stored per-queue URL try to restore an authenticator.
            if ((lastDigest != null) && !(lastDigest.equals(""))) {
                sessionSlots[i] = new DigestAuthenticator();
                if (!sessionSlots[i].restore(i)) {
                    sessionSlots[i] = null;
                }
            }
            i++;
        }
        // Registers this handler as an SMS filter so that handle() sees incoming messages.
        SmsService.getInstance().addListener(this);
    }

    /**
     * The point of entry for commands sent to the MMS host.
     *
     * @param id    The command code that needs to be processed.
     * @param data  A data that is supplied as related to the command.
     * @param arg   Ignored
     * @param extra Ignored
     */
    @Override
    public final void handleEvent(final int id, final Object data, final int arg, final int extra) {
        switch (id) {
            case 917505:
                // In mode 0 any url containing "http" is rejected with status 10 instead of being
                // appended to the base.
                if (((mode == MmsTransactionHandler.URL_MODE_TEST) && (url.indexOf("http") != -1))) {
                    clearTransaction();
                    callbacks.finishTransaction(10, false);
                    break;
                }
                boolean noUrlOverride = true;
                String defaultService;
                // noUrlOverride stays true only when a per-queue URL is stored, and digest
                // credentials are sent only in that case.
                String digestForQueue = settings.readString(queueIndex + 4896, 0, "");
                if (digestForQueue.equals("")) {
                    digestForQueue = settings.readString(4864, 0, MmsTransactionHandler.locatorUrl);
                    noUrlOverride = false;
                }
                defaultService = digestForQueue;
                if (mode == MmsTransactionHandler.URL_MODE_TEST) {
                    // The relative url is appended as is, so the stored base must end with '/';
                    // the 301 handling keeps Location only up to its last '/' for this reason.
                    defaultService += url;
                }
                MetricRecord.submit(new StartEvent(((mode == MmsTransactionHandler.URL_MODE_TEST)) ? 'g' : 'p', defaultService));
                DebugLog.assertCondition(httpClient == null);
                // Without a factory, a plain HttpConnection is created.
                if (httpFactory == null) {
                    httpClient = new HttpConnection();
                } else {
                    httpClient = httpFactory.openTransport();
                }
                int openReturn;
                // A non-zero open result is passed to finishTransaction as the status, after
                // clearTransaction() has already released the connection.
                if ((openReturn = httpClient.open(mode, defaultService)) != 0) {
                    DebugLog.logError(33, "CM+MMT http init fail " + openReturn);
                    clearTransaction();
                    callbacks.finishTransaction(openReturn, false);
                    break;
                }
                // Identity values come from config with empty defaults; the NAI joins two values
                // with '@'.
                String deviceMDN = settings.readString(0, 0, "");
                String MEID = settings.readString(18, 0, "");
                String mSID = settings.readString(15, 0, "");
                String carrier = settings.readString(17, 0, "ExampleCarrier");
                String authNAI = settings.readString(4, 1, "") + "@" + settings.readString(6, 1, "");
                String ESN = settings.readString(14, 0, "");
                httpClient.addRequestHeader("Carrier", carrier);
                httpClient.addRequestHeader("ESN", ESN);
                httpClient.addRequestHeader("MEID", MEID);
                httpClient.addRequestHeader("MSID", mSID);
                httpClient.addRequestHeader("NAI-1", authNAI);
                httpClient.addRequestHeader("MDN", deviceMDN);
                httpClient.addRequestHeader("CM-MMS", "1");
                httpClient.addRequestHeader("Q-ID", QueueIds.queueNames[queueIndex]);
                httpClient.addRequestHeader("AND-MDN", ConfigHost.getDeviceMdn());
                // Credentials need a restored authenticator, a per-queue URL, a non-null MDN and a
                // non-empty key under queueIndex + 4928.
                if (sessionSlots[queueIndex] != null) {
                    if (noUrlOverride && deviceMDN != null) {
                        String digestForQueue2 = settings.readString(queueIndex + 4928, 0, null);
                        String authPassword = null;
                        if (digestForQueue2 == null) {
                            DebugLog.logWarning(33, "CM+MMT no pwd key");
                        } else if (digestForQueue2.length() == 0) {
                            DebugLog.logWarning(33, "CM+MMT empty pwd key");
                        } else {
                            int keyStringSizeBase64 = digestForQueue2.length();
                            /* Size of the key after two Base64 passes must stay below 64. */
                            if (64 <= ((((keyStringSizeBase64 + 2) / 3) * 4 + 2) / 3) * 4) {
                                DebugLog.logError(33, "CM+MMT pwd key too big");
                            } else {
                                byte[] keyBuffer2 = Base64.encode(Base64.encode(digestForQueue2.getBytes()));
                                authPassword = new String(keyBuffer2);
                                if (authPassword.length() > 64) {
                                    authPassword = authPassword.substring(0, 64);
                                }
                            }
                        }
                        if (authPassword != null) {
                            httpClient.setAuth(sessionSlots[queueIndex], deviceMDN, authPassword);
                        }
                    }
                }
                // hasMore tells the connection more body data follows; for example, totalSize 500
                // with contentSize 2000 sets it.
                boolean hasMore = false;
                if (mode == MmsTransactionHandler.URL_MODE_LOCATOR) {
                    httpClient.setContentLength(contentSize, "application/vnd.wap.mms-message");
                    httpClient.setRequestBody(pendingData, totalSize);
                    DebugLog.assertCondition(totalSize <= contentSize);

                    hasMore = totalSize < contentSize;
                }
                if (trace != null) {
                    // The header is added only when formatting returns a non-empty string.
                    String dynaTrace = CommandFormatter.formatCommand(trace, deviceMDN, (int) Clock.now());
                    if (dynaTrace != null) {
                        if (dynaTrace.length() > 0) {
                            httpClient.addRequestHeader("dynaTrace", dynaTrace);
                        }
                    }
                }
                httpClient.setListener(this, hasMore);
                // The timeout comes from config, with a default of 30.
                httpClient.setTimeout(settings.readInt(4864, 0, 30));
                MetricRecord.submit(new AskForNetEvent());
                httpClient.queueRequest();
                break;
            default:
                break;
        }
    }

    /**
     * Connection callback for status codes and body chunks. It returns the byte count consumed,
     * which is dataLen unless receiveData returns another count. Nothing is done once httpClient
     * has been released.
     */
    @Override
    public final int transfer(int status, final String contentType, final int size, final byte[] data, final int pos, int dataLen) {
        boolean okSofar = true;
        MetricRecord.submit(new CallbackEvent(status, dataLen, size, contentType));
        DebugLog.assertCondition(status != 60);
        if (httpClient != null) {
            // Statuses 30 and 31 start a timer under key 4865 and otherwise keep it. Once the
            // elapsed time exceeds key 4866 (default 43200), the timer and the per-queue URL are
            // cleared, so the next request falls back to the locator. For example, first 1000 and
            // now 44300 gives 43300, which clears both. Any other status resets the timer.
            if ((status == 30) || (status == 31)) {
                int first = settings.readInt(4865, 0, 0);
                int now = (int) Clock.now();
                if (first <= 0) {
                    settings.writeInt(4865, now);
                } else if (now - first > settings.readInt(4866, 0, 43200)) {
                    settings.clearKey(4865);
                    settings.removeKey(queueIndex + 4896);
                }
            } else {
                settings.clearKey(4865);
            }
            // Retry-After must be read before clearTransaction(), which releases the connection holding the
            // headers.
            if ((status == 503) ||
                    ((status >= 300) && (status <= 307))) {
                /*
                 * 503 Service Unavailable or 300 <= Status <= 307: honour Retry-After.
                 */
                String retryTime = httpClient.getResponseHeader("Retry-After");
                DebugLog.logDebug(33, "CM+MMT  RetryAfter " + ((retryTime != null) ? retryTime : "null"));
                boolean retryWithoutBackoff = false;
                // A 301 stores Location as the new per-queue URL; in mode 0 it is cut after its
                // last '/', so ".../a/b/m1" becomes ".../a/b/". Without Retry-After the request is
                // retried with no backoff.
                if (status == 301) {
                    String theUrl2 = httpClient.getResponseHeader("Location");
                    MetricRecord.submit(new RedirectEvent(theUrl2));
                    if (theUrl2 != null) {
                        if (mode == MmsTransactionHandler.URL_MODE_TEST) {
                            theUrl2 = theUrl2.substring(0, theUrl2.lastIndexOf("/") + 1);
                        }
                        String digestForQueue = settings.readString(queueIndex + 4896, 0, "");
                        settings.writeString(queueIndex + 4896, 0, theUrl2, !(digestForQueue.equals("")));
                    }
                    retryWithoutBackoff = !((retryTime != null) && (retryTime.length() > 0));
                }
                clearTransaction();
                if (abortPending) {
                    abortPending = false;
                }
                callbacks.finishTransaction(status, retryWithoutBackoff);
                // The retry is scheduled after the finish report, and only for a non-empty
                // Retry-After value.
                if ((retryTime != null) && (retryTime.length() > 0)) {
                    callbacks.scheduleRetry(status, QueueIds.queueNames[queueIndex], retryTime);
                }
            } else if (status == 42) {
                /* Sending timed out: restart the request once. */
                DebugLog.assertCondition(!abortPending);
                // clearTransaction must run before startSend, which asserts that busy is false and
                // url is null. The restart passes the queue letter as its URL together with the
                // same trace.
                clearTransaction();
                abortPending = true;
                DebugLog.logWarning(33, "CM+MMT handle sending timeout");
                startSend(QueueIds.queueNames[queueIndex], queueIndex, trace);
            } else if (status == 401) {
                // The challenge replaces the queue's authenticator and is persisted. A stale
                // challenge reports status -1 with the retry flag set; a fresh or missing
                // challenge reports the status with the flag cleared.
                sessionSlots[queueIndex] = httpClient.getAuthChallenge();
                if (sessionSlots[queueIndex] != null) {
                    sessionSlots[queueIndex].saveToStore(queueIndex);
                    if (sessionSlots[queueIndex].isStale()) {
                        status = -1;
                    } else {
                        okSofar = false;
                    }
                } else {
                    okSofar = false;
                }
                clearTransaction();
                if (abortPending) {
                    abortPending = false;
                    if (!okSofar) {
                        status = 42;
                    }
                }
                callbacks.finishTransaction(status, okSofar);
            } else if (status < 60) {
                DebugLog.assertCondition(status > 0);
                DebugLog.assertCondition((pos == 0) && (dataLen == 0));
                clearTransaction();
                if (abortPending) {
                    abortPending = false;
                }
                if (status != 1) {
                    callbacks.finishTransaction(status, false);
                }
            } else if (abortPending) {
                clearTransaction();
                abortPending = false;
                DebugLog.logWarning(33, "CM+MMT handle sending timeout, get " + status);
                callbacks.finishTransaction(42, false);
            } else {
                // A chunk reaches receiveData only for status 200 with the MMS content type; any
                // other chunk is logged and dropped but still counted toward the size.
                boolean okToProcess = (status == 200);
                boolean contentIsMms = ((contentType != null) && (contentType.equalsIgnoreCase("application/vnd.wap.mms-message")));
                if ((data != null) && (dataLen > 0)) {
                    DebugLog.assertCondition(size > 0);
                    if (!okToProcess || !contentIsMms) {
                        DebugLog.logWarning(33, "CM+MMT ignoring http resp content:");
                        DebugLog.logWarning(33, "CM+MMT   type " + ((contentType == null) ? "null" : contentType));
                        DebugLog.logWarning(33, "CM+MMT   seg size " + dataLen);
                    } else {
                        dataLen = callbacks.receiveData(data, pos, dataLen, size);
                    }
                    bytesReceived += dataLen;
                }
                DebugLog.assertCondition((bytesReceived <= size) && okSofar);
                // Completion is reached when the bytes counted equal the announced size; for
                // example, size 1200 with chunks of 1000 and 200 completes on the second chunk. An
                // MMS-Ind header is then forwarded before the connection is released.
                if (bytesReceived == size) {
                    String mmsId = httpClient.getResponseHeader("MMS-Ind");
                    if (mmsId != null) {
                        callbacks.handleNotification(null, mmsId);
                    }
                    clearTransaction();
                    // The outcome is checked in this order: an empty 200 body fails the receive, a
                    // non-200 status is reported as is, a non-MMS body is reported as 70, and
                    // otherwise abort() is called.
                    if ((size == 0) && okToProcess) {
                        callbacks.failReceive();
                    } else if (!okToProcess) {
                        callbacks.finishTransaction(status, false);
                    } else if (!contentIsMms) {
                        callbacks.finishTransaction(70, false);
                    } else {
                        callbacks.abort();
                    }
                }
            }
        }
        return dataLen;
    }

    @Override
    public final int handle(final CmSms message) {
        boolean result = true;
        if (message.getAppId().equals("MMS")) {
            callbacks.handleNotification(message.getText(), message.getPayload());
        } else if (message.getAppId().equals("SCH")) {
            callbacks.handleText(message.getPayload());
        } else {
            result = false;
        }
        return ((result) ? 1 : 0);
    }

    @Override
    public final void reset() {
        callbacks.continueSend();
    }

    /**
     * Resets the state of current MMS transaction.
     */
    private void clearTransaction() {
        // Also runs when no connection exists: the fields still reset, the queued 917505 event is
        // cancelled and busy is cleared.
        if (httpClient != null) {
            httpClient.release();
            httpClient = null;
        }
        url = null;
        pendingData = null;
        totalSize = 0;
        contentSize = 0;
        bytesReceived = 0;
        EventDispatcher.cancelEvent(917505, null);
        busy = false;
        MetricRecord.submit(new DoneWithNetEvent());
    }

    /**
     * Starts an MMS GET transaction for the given queue.
     */
    public final void startSend(final String url2, final int index, final CommandId origin) {

        DebugLog.assertCondition(url2 != null);
        DebugLog.assertCondition(QueueIds.isValidIndex(index));
        // Callers must wait until clearTransaction() clears busy and url; only one transaction may run at a
        // time.
        DebugLog.assertCondition(!busy);
        DebugLog.assertCondition(url == null);
        MetricRecord.submit(new GetEvent(index, url2));
        // startSend always uses mode 0, so the request has no body and url is appended to the
        // base.
        mode = MmsTransactionHandler.URL_MODE_TEST;
        url = url2;
        queueIndex = index;
        trace = origin;
        busy = true;
        // The request is built later, when the dispatcher delivers this event to handleEvent.
        scheduler.postEvent(917505, null, 0, 0);
    }

    /**
     * Ends the running transaction with the given status; when nothing is busy it does nothing.
     */
    public final void abortWithError(final int netStatus) {
        if (busy) {
            clearTransaction();
            callbacks.finishTransaction(netStatus, false);
        }
    }
}
