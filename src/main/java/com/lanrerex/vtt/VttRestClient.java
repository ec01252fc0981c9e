package com.lanrerex.vtt;

import com.lanrerex.core.EventHandler;
import com.lanrerex.core.EventManager;
import com.lanrerex.integration.Counter;
import com.lanrerex.integration.FileHolder;
import com.lanrerex.integration.diagnostics.MetricRecord;
import com.lanrerex.blocking.CommandCode;
import com.lanrerex.blocking.NetManager;
import com.lanrerex.http.AudioPart;
import com.lanrerex.http.RequestTypes;
import com.lanrerex.http.RestCallback;
import com.lanrerex.http.StateMachine;
import com.lanrerex.response.DelSubscriptionCommand;
import com.lanrerex.response.GetPlansInfoCommand;
import com.lanrerex.response.GetPreferencesCommand;
import com.lanrerex.response.GetSubStatusCommand;
import com.lanrerex.response.MessageFactory;
import com.lanrerex.response.OperationQueue;
import com.lanrerex.response.PostGreetingCommand;
import com.lanrerex.response.QueuedOperation;
import com.lanrerex.response.RetryOnErrorCommand;
import com.lanrerex.response.RetryOperationCommand;
import com.lanrerex.response.StartServiceCommand;
import com.lanrerex.response.SubscribeCommand;

import java.util.Vector;

/**
 * This class implements the Voice Mail Transcription (VTT) management functions. It prepares,
 * processes and issues HTTP requests to VTT. It maps this client to underlying connectivity layer.
 * This class also acts as an event interceptor to handle network status changes.
 */
public final class VttRestClient extends RestCallback implements EventHandler 
    {
    protected EventManager              dispatcher;
    protected com.lanrerex.integration.file.FileOps     fileManager;
    protected String                    mdn             = null;
    protected VttService                vttStore;
    protected OperationQueue            operationQueue  = null;
    protected boolean                   netReady;
    protected Vector                    pendingRatings  = null;
    protected boolean                   eulaAccepted    = false;
    protected String                    eventName       = null;
    protected String                    eventSource     = null;
    protected int                       planCode        = 0;
    protected boolean                   started;

    /**
     * Only the state machine, queue and retry table are created here; the dispatcher, store, file
     * manager and listener come from refreshServices, which must run before any request.
     */
    public VttRestClient() 
        {
        state = new StateMachine(this);

        // instantiate operation queue
        operationQueue = new OperationQueue(this);

        // instantiate and set retry for vtt events
        retryTable = new MessageFactory();
        }

    /**
     * Build and issue the request for an operation.
     * @param operation
     */
    private void executeOperation(final int operation) 
        {
        final com.lanrerex.integration.config.ConfigStore ini = com.lanrerex.integration.config.ConfigStore.getInstance();
        // Set before any case runs; a case that ends without sending anything, such as an
        // unreadable or empty greeting file or a case 1 with a stored primary URL, returns the
        // client to idle and posts an event to process the queue.
        state.transition(2);

        switch (operation) 
            {
            case 1: 
                {
                mdn = new String(getMdnSuffix()); // note: common mdns get
                                                                                            // last 10 digits
                com.lanrerex.integration.logging.Logger.logDebug(49, "get vms info for mdn="+mdn);

                // register new mdn with wtm service (note: common mdns get last
                // 10 digits)
                vttStore.setTargetMdn(mdn);

                // VMS info is requested only when no primary URL is stored; otherwise this case
                // sends nothing.
                if (com.lanrerex.util.StringUtil.isBlank(vttStore.primaryUrl))
                    {
                    final String resource = mdn+"/vms/";
                    com.lanrerex.integration.logging.Logger.logDebug(49, "get vms info resource="+resource);
                    final CommandCode blocker = new CommandCode(18);
                    restService.get(1, resource, blocker);
                    }
                else
                    {
                    finishWithoutRequest();
                    }
                }
                break;
                
            case 2: 
                {
                // choose a mdn and register it to this class
                mdn = new String(getMdnSuffix()); // note: common mdns get
                                                                                            // last 10 digits
                String lang = mCmpConfig.getString(14345,
                        0, "en");

                com.lanrerex.integration.logging.Logger.logDebug(49, "get subscription status for mdn="+mdn);
                // register new mdn with wtm service (note: common mdns get last
                // 10 digits)
                vttStore.setTargetMdn(mdn);

                /* Construct the request resource */
                final String resource = mdn+"/subscription"+"?lang="+lang;
                com.lanrerex.integration.logging.Logger.logDebug(49, "Get  subscription resource="+resource);

                final CommandCode blocker = new CommandCode(15);
                restService.get(2, resource, blocker);
                }
                break;

            case 3: 
                {
                // choose a mdn and register it to this class
                mdn = new String(getMdnSuffix()); // note: common mdns get
                                                                                            // last 10 digits

                com.lanrerex.integration.logging.Logger.logDebug(49, "sending subscription for mdn="+mdn);
                // register new mdn with wtm service (note: common mdns get last
                // 10 digits)
                vttStore.setTargetMdn(mdn);

                /* Construct Mini User Profile. */
                final String fromName = mCmpConfig.getString(14083,
                        0, "");
                String email = mCmpConfig.getString(14084,
                        0, "");
                // This local hides the planCode field; subscribe sends the configured plan code,
                // while case 14 uses the field set by setAdoptinEvent.
                final int planCode = mCmpConfig.getInt(13936, 0,
                        0);
                final int archiveMode = mCmpConfig.getInt(
                        13888, 0, 0);
                // Defaults to "" here while case 2 uses "en", so an unset language sends "lang="
                // with no value.
                String lang = mCmpConfig.getString(14345,
                        0, "");

                // Set up the args string on the form name=value&name=value
                String args = "";
                // fromName and email are left out when blank, and the last three fields are always
                // present, so the body never ends in "&". For example, "Home", a blank email, 3, 0
                // and "en" give "fromName=Home&planCode=3&archiveMode=0&lang=en".
                if (!com.lanrerex.util.StringUtil.isBlank(fromName)) {
                    args += "fromName=" + fromName + "&";
                }
                if (!com.lanrerex.util.StringUtil.isBlank(email)) {
                    args += "email=" + email + "&";
                }
                args += "planCode=" + planCode + "&";
                args += "archiveMode=" + archiveMode + "&";
                args += "lang=" + lang;

                /* Construct the request resource */
                final String resource = mdn+"/subscribe/";
                com.lanrerex.integration.logging.Logger.logDebug(49, "put subscription resource="+resource);
                com.lanrerex.integration.logging.Logger.logDebug(49, "put subscription body="+args);
                /* Send the new Subscription request */
                final CommandCode blocker = new CommandCode(16);
                // The body is encoded with the platform default charset by getBytes().
                restService
                        .send(3, resource, args.getBytes(), blocker);
                }
                break;

            case 4: 
                {
                // choose a mdn and register it to this class
                mdn = new String(getMdnSuffix()); // note: common mdns get
                                                                                            // last 10 digits

                com.lanrerex.integration.logging.Logger.logDebug(49, "unsub for mdn="+mdn);
                // register new mdn with wtm service (note: common mdns get last
                // 10 digits)
                vttStore.setTargetMdn(mdn);

                /* Construct Mini User Profile. */
                final int planCode = mCmpConfig.getInt(13936, 0,
                        0);

                // Set up the args string on the form name=value&name=value
                final String args = "planCode=" + planCode;

                /* Construct the request resource */
                final String resource = mdn+"/unsubscribe/";
                com.lanrerex.integration.logging.Logger.logDebug(49, "Delete  subscription resource="+resource);
                com.lanrerex.integration.logging.Logger.logDebug(49, "Delete  subscription body="+args);

                /* Send the UnSubscription request */
                final CommandCode blocker = new CommandCode(14);
                restService.send(4, resource, args.getBytes(), blocker);
                }
                break;

            case 5: 
                {
                // get the audio file and the greeting preference
                final String audSource = ini.getRawString(14082);
                // A preference of 1 posts the audio as "greet"; any other value posts it as
                // "unavail".
                final int audGreetingPref = ini.getInt(13904, 0, 0);

                mdn = new String(getMdnSuffix());
                com.lanrerex.integration.logging.Logger.logDebug(49, "post greeting for mdn="+mdn);
                // register new mdn with wtm service (note: common mdns get last
                // 10 digits)
                vttStore.setTargetMdn(mdn);

                final FileHolder ifHandle = new FileHolder();
                // read the file and obtain its size
                final Counter readLength = new Counter();
                // Open returns 0 on success. If it fails, nothing is logged or sent.
                if (fileManager.open(audSource, ifHandle) == 0) 
                    {
                    // read the contents of the source file

                    fileManager.getSize(ifHandle, readLength);
                    com.lanrerex.integration.logging.Logger.logDebug(49, "AudioFilename: "+audSource+"File size: "+readLength.value);
                    // The buffer is sized from getSize, so the file must not grow between the two
                    // calls.
                    final byte[] binaryWav = new byte[readLength.value];
                    if (fileManager.readAll(ifHandle, binaryWav, readLength) != 0) 
                        {
                        com.lanrerex.integration.logging.Logger.logError(49, "Error read file " + audSource);
                        fileManager.close(ifHandle);
                        // Leaves the switch with the handle closed and no request sent.
                        finishWithoutRequest();
                        break;
                        }

                    com.lanrerex.integration.logging.Logger.logDebug(49, "AudioFilename: "+audSource+"File size: "+readLength.value);

                    // close file handle
                    fileManager.close(ifHandle);

                    // build the greeting posting from the data block
                    final AudioPart posting = new AudioPart();
                    posting.length = binaryWav.length;

                    // setting the field values in posting structure
                    posting.contentType = audGreetingPref == 1 ? "greet" : "unavail";

                    posting.name = audSource;
                    posting.data = binaryWav;

                    // An empty file sends no request.
                    if (binaryWav.length > 0) 
                        {
                        // Now send the Greeting request directly to the resource and
                        // pass in the posting as argument.

                        final String resource = "subscription/"+mdn+"/";
                        com.lanrerex.integration.logging.Logger.logDebug(49, "post greeting resrouce="+resource);
                        final CommandCode blocker = new CommandCode(13);
                        restService.postAudio(resource, posting, blocker);
                        }
                    else
                        {
                        finishWithoutRequest();
                        }
                    }
                else
                    {
                    finishWithoutRequest();
                    }
                }
                break;

            // This case does not call setTargetMdn, so the target number keeps its last value.
            case 11: 
                {
                // choose a mdn and register it to this class
                mdn = new String(getMdnSuffix()); // note: common mdns get
                                                                                            // last 10 digits

                com.lanrerex.integration.logging.Logger.logDebug(49, "internal get preferences for mdn="+mdn);

                final String resource = mdn+"/preferences/";
                com.lanrerex.integration.logging.Logger.logDebug(49, "get preferences resource="+resource);

                final CommandCode blocker = new CommandCode(12);
                restService.get(11, resource, blocker);
                }
                break;

            case 12: 
                {
                // choose a mdn and register it to this class
                mdn = new String(getMdnSuffix()); // note: common mdns get
                                                                                            // last 10 digits

                com.lanrerex.integration.logging.Logger.logDebug(49, "internal sending preferences for mdn="+mdn);
                // register new mdn with wtm service (note: common mdns get last
                // 10 digits)
                vttStore.setTargetMdn(mdn);

                // Set before sending; onResponse clears it only when no further set-preferences
                // request is queued.
                vttStore.setAdoptInEnabled(true);
                String fromName;
                // Both values come from stored URLs, not from config: email from the secondary URL
                // and fromName from the primary URL.
                final String email = vttStore.getSecondaryUrl();

                /* Construct Mini User Profile. */
                final int archiveMode = mCmpConfig.getInt(
                        13888, 0, 0);
                final String lang = mCmpConfig.getString(14345,
                        0, "");

                // Set up the args string on the form name=value&name=value
                fromName = vttStore.getPrimaryUrl();
                String args = "";
                if (!com.lanrerex.util.StringUtil.isBlank(fromName)) 
                    {
                    args += "fromName=" + fromName + "&";
                    }
                if (!com.lanrerex.util.StringUtil.isBlank(email)) 
                    {
                    args += "email=" + email + "&";
                    }
                args += "archiveMode=" + archiveMode + "&";
                args += "lang=" + lang;

                /* Construct the request resource */
                final String resource = mdn+"/preferences/";
                com.lanrerex.integration.logging.Logger.logDebug(49, "set preferences resource="+resource);
                com.lanrerex.integration.logging.Logger.logDebug(49, "set preferences body="+args);
                /* Send the set preferences request */
                final CommandCode blocker = new CommandCode(12);
                restService.send(12, resource, args.getBytes(), blocker);
                }
                break;

            case 10: 
                {
                // choose a mdn and register it to this class
                mdn = new String(getMdnSuffix()); // note: common mdns get
                                                                                            // last 10 digits

                com.lanrerex.integration.logging.Logger.logDebug(49, "get plans list for mdn="+mdn);
                // register new mdn with wtm service (note: common mdns get last
                // 10 digits)
                vttStore.setTargetMdn(mdn);

                /* Construct the request resource */
                final String resource = mdn+"/plans/";
                com.lanrerex.integration.logging.Logger.logDebug(49, "get plans info resource="+resource);
                final CommandCode blocker = new CommandCode(17);
                restService.get(10, resource, blocker);
                }
                break;
            case 6: 
                {
                // choose a mdn and register it to this class
                mdn = new String(getMdnSuffix()); // last 10 digits

                com.lanrerex.integration.logging.Logger.logDebug(49, "get mini svc for mdn="+mdn);
                // register new mdn with wtm service (note: common mdns get last
                // 10 digits)
                vttStore.setTargetMdn(mdn);

                /* Construct the request resource */
                final String resource = "service/"+mCmpConfig.getString(17, 0, null)+"/";
                com.lanrerex.integration.logging.Logger.logDebug(49, "Get mini service resource="+resource);
                final CommandCode blocker = new CommandCode(19);
                restService.get(6, resource, blocker);
                }
                break;

            case 13: 
                {
                // choose a mdn and register it to this class
                mdn = new String(getMdnSuffix()); // note: common mdns get
                                                                                            // last 10 digits

                com.lanrerex.integration.logging.Logger.logDebug(49, "sending updated rating for mdn="+mdn);
                // register new mdn with wtm service (note: common mdns get last
                // 10 digits)
                vttStore.setTargetMdn(mdn);

                // Set up the args string on the form name=value&name=value
                final String args = "eula=" + (eulaAccepted ? "true" : "false");

                /* Construct the request resource */
                final String resource = mdn+"/consent/";
                com.lanrerex.integration.logging.Logger.logDebug(49, "post consent url="+resource);
                com.lanrerex.integration.logging.Logger.logDebug(49, "post consent body="+args);

                /* Send the consent request */
                final CommandCode blocker = new CommandCode(20);
                restService.send(13, resource, args.getBytes(), blocker);
                }
                break;

            case 14: 
                {
                // choose a mdn and register it to this class
                mdn = new String(getMdnSuffix()); // note: common mdns get
                                                                                            // last 10 digits

                com.lanrerex.integration.logging.Logger.logDebug(49, "event name ="+eventName);
                // register new mdn with wtm service (note: common mdns get last
                // 10 digits)
                vttStore.setTargetMdn(mdn);

                String ad_support = "";

                // "1" becomes "0" and "0" becomes "1"; a blank or any other value leaves
                // ad_support empty.
                final String optinStatus = mCmpConfig.getString(16384, 0, "");

                // ad_support is the inverse of the stored opt-in status
                if (!com.lanrerex.util.StringUtil.isBlank(optinStatus)) 
                    {
                    if (optinStatus.equals("1")) 
                        {
                        ad_support = "0";
                        } 
                    else if (optinStatus.equals("0")) {
                        ad_support = "1";
                        }
                    }

                // get retry count and build url for retry_count
                final int retry_count = com.lanrerex.integration.config.ConfigStore.getInstance()
                        .getInt(14339, 0, 0);
                String resource;
                if (ad_support == "1") 
                    {
                    // eventName, eventSource and planCode are read when the request is built. For
                    // example, "adoptin/status?event=E&source=S&plan_code=7&retry_count=2".
                    resource = "adoptin/status?event=" + eventName + "&source=" + eventSource
                            + "&plan_code=" + planCode + "&ad_support=" + ad_support;
                    } 
                else 
                    {
                    resource = "adoptin/status?event=" + eventName + "&source=" + eventSource
                            + "&plan_code=" + planCode;
                    }
                // retry_count is sent only from 1 to 5; 0 or anything above 5 is left out.
                if (retry_count > 0 && retry_count <= 5) 
                    {
                    resource += "&retry_count=" + retry_count;
                    }

                com.lanrerex.integration.logging.Logger.logDebug(49, "Get  Ad optin status ="+resource);

                final CommandCode blocker = new CommandCode(23);
                restService.get(14, resource, blocker);
                }
                break;

            default:
                // An operation with no case, such as a rating update (9), only logs, and no
                // request is sent; the client returns to idle so later operations still run.
                com.lanrerex.integration.logging.Logger.logInfo(49,
                        "unknown vtt rest client operation: %d", state.lastState);
                finishWithoutRequest();
                break;
            }
        }

    // Re-issue the request of the last operation recorded in the state machine
    final void sendCurrentRequest() 
        {
        // Posted before the state check, so it goes out even when nothing is resent.
        MetricRecord.submit(new RetryOperationCommand(state
                .getCurrentState(), state.lastState, retryHandler.getStatusCode()));

        // Only state 3, a pending retry, resends. In any other state, a fired timer or network
        // event stops after posting the event above.
        if (state.getCurrentState() != 3) 
            {
            return;
            }

        // remove any timer associated with this operation
        dispatcher.removeTimers(3866625, this);

        int handler_response = retryHandler.getStatusCode();
        // For statuses 400, 403 and 404 the config store is saved before the request is sent
        // again.
        if (handler_response == 400 || handler_response == 403 || handler_response == 404) 
            {
            com.lanrerex.integration.config.ConfigStore.save();
            }
        // issue request
        executeOperation(state.lastState);
        // drop any queued operations of type 9
        if (state.lastState == 9) 
            {
            removeRatingRequests();
            }
        }

    /**
     * Returns at most the last 10 characters of config string 0, so "12345678901" gives
     * "2345678901" and shorter values are kept whole. An empty value gives "", and every resource
     * then starts with "/".
     */
    private String getMdnSuffix() 
        {
        String compareAddress = mCmpConfig.getString(0, 0, "");
        if (compareAddress.length() > 10) // keep the last 10 digits for mdn
            {
            compareAddress = compareAddress.substring(compareAddress
                    .length() - 10);
            }
        return compareAddress;
        }

    // Return to idle when an operation sent nothing, and post an event to process the queue
    private void finishWithoutRequest() 
        {
        state.transition(1);
        dispatcher.removeEvents(3866626, this);
        dispatcher.queueEvent(3866626, this, 0, 0);
        }

    // Utility to resume processing operations only if no operation is in
    // progress
    private void resumeIfIdle() 
        {
        // State 1 is idle. In any other state the queue waits for the running request or for
        // enable and network events.
        if (state.getCurrentState() == 1) 
            {
            processQueue();
            }
        }

    // Issue the first queued operation unless a request is already in progress
    private void processQueue() 
        {
        // An empty queue returns the client to idle (state 1).
        if (operationQueue.size() == 0) 
            {
            state.transition(1);
            } 
        else 
            {
            // Only one request at a time: state 2 means a request was issued and state 3 means a
            // retry is pending, and both keep the queue waiting.
            if (state.getCurrentState() == 3 || state.getCurrentState() == 2) 
                {
                return;
                }

            // take the top entry in operationQueue
            final QueuedOperation firstElement = (QueuedOperation) operationQueue
                    .firstElement();

            // The entry stays queued while its request is built and is removed afterwards; a later
            // resend uses state.lastState, not the queue.
            executeOperation(firstElement.type);
            // operations of type 9 are removed as a whole, others are dequeued
            if (firstElement.type == 9) {
                // Every queued type 9 entry is dropped at once, so several rating requests
                // collapse into one send.
                removeRatingRequests();
                } else 
                    {
                    operationQueue.removeElementAt(0);
                    }
            }
        }

    // remove all queued operations of type 9; always returns false
    private boolean removeRatingRequests() 
        {
        // The i-- after each removal rechecks the element that moved into slot i.
        for (int i = 0; i < operationQueue.size(); i++) 
            {
            final QueuedOperation operation = (QueuedOperation) operationQueue
                    .elementAt(i);
            if (operation.type == 9) 
                {
                operationQueue.remove(i);
                i--;
                }
            }
        return false;
        }

    /*********************************************************************
     * RestCallback implementation
     ********************************************************************/
    @Override
    public final void refreshServices() 
        {
        super.refreshServices();
        // Both flags are cleared, so enable() and a network event are needed again before queued
        // operations are sent.
        netReady = started = false;
        // acquire resources
        vttStore = VttService.getInstance();
        dispatcher = EventManager.getInstance();
        // Registered under 3866624, the same id that stop() unregisters.
        dispatcher.addHandler(3866624, this);
        // start state machine
        state.start();

        // reset callbacks
        callbacks = new Vector();

        // Objects for filing ongoing ratings
        pendingRatings = new Vector();

        // register with the rest service
        restService.addListener(this);

        // acquire File Manager
        fileManager = com.lanrerex.integration.file.FileOps.getInstance();
        }

    /*********************************************************************
     * EventHandler implementation
     ********************************************************************/
    @Override
    public final void onStatus(int code) 
        {
        // Cancel any pending retries.
        if (state.getCurrentState() == 3) 
            {
            // An earlier backoff timer is removed only if a retry is already pending, so a new
            // status replaces it and does not add a second one.
            dispatcher.removeTimers(3866625, this);
            }

        // Always moves to the pending-retry state, so sendCurrentRequest will resend when called.
        state.transition(3);

        // A code of zero or less resends at once. A positive code is passed as the delay of retry
        // timer 3866625, so onStatus(5000) schedules the timer with 5000.
        if (code <= 0) 
            {
            sendCurrentRequest();
            } 
        else 
            {
            dispatcher.scheduleTimer(3866625, code, this);
            }
        }

    @Override
    public final void onResponse(final int event, final int operation,
            final String info, final int code) 
        {
        boolean eventPending = false;
        // The number is read again so it can be compared with the one the request was built for.
        final String temp = getMdnSuffix();

        switch (event) 
            {
            case 3801094: 
                {
                // ignore the http response if it does not match the mdn; only checked for operations 2, 3 and 4
                int max = 0;

                // A response is dropped only for operations 2, 3 and 4 when the number it was
                // built for differs from the current one, ignoring case; all other operations are
                // handled whatever the number. For example, a request built for "2345678901" that
                // answers after the configured number became "9999999999" is ignored and mdn is
                // cleared.
                if (!((operation == 2 || operation == 3 || operation == 4)
                        && mdn != null && temp != null && mdn.compareToIgnoreCase(temp) != 0)) 
                    {
                    switch (operation) 
                        {
                        case 2: 
                            {
                            com.lanrerex.integration.logging.Logger.logDebug(49, "get vtt subscription");
                            // Only this case asserts a body before parsing.
                            com.lanrerex.integration.logging.Logger.assertTrue(info != null);
                            vttStore.parseResponse(info);
                            }
                            break;

                        case 3: 
                            {
                            com.lanrerex.integration.logging.Logger.logDebug(49, "vtt subscription success");
                            vttStore.parseResponse(info);
                            }
                            break;

                        case 4: 
                            {
                            vttStore.parseResponse(info);
                            }
                            break;

                        case 6: 
                            {
                            com.lanrerex.integration.logging.Logger.logDebug(49, "vtt got minimum service info");
                            }
                            break;

                        case 7: 
                            {
                            vttStore.onInactivate();
                            }
                            break;

                        case 8: 
                            {
                            vttStore.onDelayedOptIn();
                            }
                            break;

                        case 1: 
                            {
                            com.lanrerex.integration.logging.Logger.logDebug(49, "vtt got vms info");
                            vttStore.parseResponse(info);
                            }
                            break;

                        case 11: 
                            {
                            vttStore.parseResponse(info);
                            }
                            break;

                        case 12: 
                            {
                            int i;
                            // While another set-preferences request is still queued, this response
                            // is not parsed and adopt-in stays enabled, so only the last one in a
                            // burst applies its result.
                            for (i = 0, max = operationQueue.size(); i < max; i++) 
                                {
                                if (((QueuedOperation) operationQueue.elementAt(i)).type == 12) 
                                    {
                                    eventPending = true;
                                    break;
                                    }
                                }
                            if (!eventPending) 
                                {
                                vttStore.setAdoptInEnabled(false);
                                vttStore.parseResponse(info);
                                }
                            com.lanrerex.integration.logging.Logger.logDebug(49, "Set preferences successful.");
                            }
                            break;
                        case 10: 
                            {
                            vttStore.parseResponse(info);
                            }
                            break;

                        case 5: 
                            {
                            com.lanrerex.integration.logging.Logger.logDebug(49, "Post Greeting successful.");
                            vttStore.deleteGreetingFile();
                            }
                            break;

                        case 9: 
                            {
                            com.lanrerex.integration.logging.Logger.logDebug(49, "Update rating successful.");
                            vttStore.parseResponse(info);
                            // Changed rows are notified before cancelled entries are dropped, so
                            // the notification also covers those.
                            vttStore.notifyChangedRows(pendingRatings);

                            // drop cancelled entries; if any remain, schedule
                            // another update.
                            for (int i = 0; i < pendingRatings.size(); i++) 
                                {
                                // Entries marked cancelled are removed once a rating update
                                // succeeds.
                                if (((PendingRating) pendingRatings.elementAt(i)).cancelled) 
                                    {
                                    pendingRatings.remove(i);
                                    i--;
                                    }
                                }
                            // Only one type 9 operation is queued however many ratings remain.
                            if (pendingRatings.size() > 0 && !operationQueue.containsType(9)) 
                                {
                                operationQueue.createOperation(9);
                                }
                            }
                            break;

                        case 14: 
                            {
                            vttStore.parseResponse(info);
                            }
                            break;

                        case 15: 
                            {
                            vttStore.parseResponse(info);
                            }
                            break;

                        case 13: 
                            {
                            com.lanrerex.integration.logging.Logger.logDebug(49,
                                    "Post data consent =" + operation
                                            + " returned OK, content length="
                                            + info.length());
                            }
                            break;

                        default: 
                            {
                            com.lanrerex.integration.logging.Logger.logError(49,
                                    "Unexpected Rest Operation=" + operation + " returned content length="
                                            + info.length());
                            }
                            break;
                        }
                    }
                else 
                    {
                    // clear the mdn if the http response does not match
                    mdn = null;
                    com.lanrerex.integration.logging.Logger.logDebug(49, "vtt mdn does not match for op %d", operation);

                    }

                // mark response received and reset retries
                state.transition(4);
                retryHandler.clearPolicy();
                processQueue();
                }
            break;

            case 3801095: 
                {
                // post the response code to UI
                if (operation == 2) 
                    {
                    // Only subscription status failures are posted to the UI, with the raw code.
                    vttStore.postUiEvent(134, code);
                    }

                // record the failure status
                if (code != 1) 
                    {
                    // set the last state
                    state.lastState = operation;
                    retryHandler.scheduleRetry(code);
                    }
                }
            break;
            }

        }

    @Override
    public final void handleEvent(final int netEvent, final Object eventSource,
            final int eventCode, final int eventType) 
        {
        switch (netEvent) 
            {
            case 53: 
                {
                // Only the low 16 bits of eventType are compared, so 0x00011840 matches because
                // 0x1840 is 6208.
                if (eventCode == 2 && (eventType & 0x0000FFFF) == 6208) 
                    {
                    MetricRecord.submit(new RetryOnErrorCommand());
                    if (state.getCurrentState() == 3) 
                        {
                        // A pending retry is resent early only while its policy's canRetry()
                        // allows it. With a request in flight (state 2), the retry handler is
                        // cancelled instead.
                        if (retryHandler.getPolicy() != null && retryHandler.getPolicy().canRetry()) 
                            {
                            dispatcher.removeTimers(3866625, this);
                            sendCurrentRequest();
                            }
                        } 
                    else if (state.getCurrentState() == 2) 
                        {
                        retryHandler.clearPolicy();
                        }
                    }
                }
                break;

            case 12: 
                {
                // netReady is set on the first eventType 1 and is cleared only by refreshServices.
                if (eventType == 1 && !netReady) 
                    {
                    netReady = true;
                    com.lanrerex.integration.logging.Logger.logDebug(49, "CM+VTT 1st net unblk");
                    }
                // Nothing is sent until enable() has set started. After that, every event 12 may
                // start the queue, whether or not netReady is set.
                if (started) 
                    {
                    if (state.getCurrentState() == 0) 
                        {
                        processQueue();
                        }
                    if (state.getCurrentState() == 3) 
                        {
                        NetManager.getInstance();
                        // A pending retry is resent at once only when notifyProvider accepts the
                        // stored status and eventCode; otherwise the backoff timer stays.
                        if (NetManager.notifyProvider(
                                RequestTypes.types[0], retryHandler.getStatusCode(), eventCode)) 
                            {
                            com.lanrerex.integration.logging.Logger.logDebug(28,
                                    "CM+VTT net-unblk retry send");
                            // Remove pending backoff timer and replay request
                            // immediately
                            dispatcher.removeTimers(3866625, this);
                            sendCurrentRequest();
                            }
                        }
                    }
                }

                break;

            case 13: 
                {
                if (started) 
                    {
                    if (state.getCurrentState() == 0) 
                        {
                        processQueue();
                        }
                    if (state.getCurrentState() == 3) 
                        {
                        // in pending retry state resend if the failure status was 30
                        switch (retryHandler.getStatusCode()) 
                            {
                            // Only a stored status of 30 is resent on this event; any other status
                            // keeps waiting for its timer.
                            case 30: 
                                {
                                // remove timer set for backoff and resend request
                                com.lanrerex.integration.logging.Logger.logDebug(49, "CM+VTT net-connectivity retry send");
                                dispatcher.removeTimers(3866625, this);
                                sendCurrentRequest();
                                }
                                break;
                            default:
                                break;
                            }
                        }
                    }
                }
                break;
            }

        // The eventSource parameter hides the field of the same name here. Timer and posted events
        // are matched only when this object is their source.
        if (eventSource == this) 
            {
            switch (netEvent) 
                {
                // The timer path goes through sendCurrentRequest, which resends only if the state
                // is still 3.
                case 3866625: 
                    {
                    // Retry timer fired.
                    sendCurrentRequest();
                    }
                    break;
                case 3866626: 
                    {
                    // Posted event for processing pending operations.
                    resumeIfIdle();
                    }
                    break;
                }
            }
        }

    /**
     * Queue an ad opt-in status request.
     */
    public final void setAdoptinEvent(final String evntName, final int plancode,
            final String evntSource) 
        {
        // The values are stored even if operation 14 is already queued; because the resource is
        // built at send time, the queued request uses the latest values.
        this.eventName = evntName;
        planCode = plancode;
        this.eventSource = evntSource;

        // make sure the operation exists only one time in the queue
        if (!operationQueue.containsType(14)) 
            {
            operationQueue.createOperation(14);
            resumeIfIdle();
            }

        }

    /**
     * Store the consent status and queue the consent request.
     * 
     * @param ConsentStat
     */
    public final void setEulaAccepted(final boolean ConsentStat) 
        {
        // Update the local variable with status
        this.eulaAccepted = ConsentStat;

        // post a resend request if have not yet
        if (!operationQueue.containsType(13)) {
            // Unlike the other request methods, the queue is not processed directly. Cancelling
            // before posting leaves at most one pending 3866626 event, so repeated calls cause one
            // resumeIfIdle.
            operationQueue.createOperation(13);
            }
        // post an event with no arguments to signal processing of the operation
        // queue
        dispatcher.removeEvents(3866626, this);
        dispatcher.queueEvent(3866626, this, 0, 0);
        }

    /**
     * Unregister from events and the rest service.
     */
    public final void stop() 
        {
        // Queued operations and any retry timer are left as they are.
        dispatcher.removeHandler(3866624, this);
        restService.removeListener(this);
        }

    /**
     * Issue a Subscribe message
     */
    public final void requestSubscribe() {
        // drop a queued unsubscribe
        operationQueue.removeType(4);
        // Subscribe drops a queued unsubscribe, and requestUnsubscribe drops a queued subscribe,
        // so only the latest queued choice is sent. The event is posted only when a new entry is
        // added.
        if (!operationQueue.containsType(3)) 
            {
            MetricRecord.submit(new SubscribeCommand());
            operationQueue.createOperation(3);
            resumeIfIdle();
            }

        }

    /*
     * Issue a get subscription status
     */
    public final void requestSubscriptionStatus() 
        {
        // if already in queue don't try again.
        if (!operationQueue.containsType(2)) 
            {
            MetricRecord.submit(new GetSubStatusCommand());
            operationQueue.createOperation(2);
            resumeIfIdle();
            }

        }

    /*
     * Issue a get plans
     */
    public final void requestPlans() 
        {
        // if already in queue don't try again.
        if (!operationQueue.containsType(10)) 
            {
            MetricRecord.submit(new GetPlansInfoCommand());
            operationQueue.createOperation(10);
            resumeIfIdle();
            }

        }

    /**
     * Issue an Unsubscribe message
     */
    public final void requestUnsubscribe() 
        {
        // drop a queued subscribe
        operationQueue.removeType(3);
        if (!operationQueue.containsType(4)) 
            {
            MetricRecord.submit(new DelSubscriptionCommand());
            operationQueue.createOperation(4);
            resumeIfIdle();
            }

        }

    /**
     * Post the greeting
     */
    public final boolean postGreeting() 
        {
        // post a greeting request if have not yet
        if (!operationQueue.containsType(5)) 
            {
            MetricRecord.submit(new PostGreetingCommand());
            operationQueue.createOperation(5);
            resumeIfIdle();
            }

        // Returns true even when a greeting was already queued and nothing new was added.
        return true;
        }

    /**
     * Get preferences
     */
    public final void requestPreferences() 
        {
        com.lanrerex.integration.logging.Logger.logDebug(49, "Get preferences for mdn="+getMdnSuffix());
        if (!operationQueue.containsType(11)) 
            {
            MetricRecord.submit(new GetPreferencesCommand());
            operationQueue.createOperation(11);
            resumeIfIdle();
            }

        }

    /**
     * Set preferences
     */
    public final void requestSetPreferences() 
        {
        com.lanrerex.integration.logging.Logger.logDebug(49, "set preferences for mdn="+getMdnSuffix());
        if (!operationQueue.containsType(12)) 
            {
            // Unlike the other request methods, no event is posted here.
            operationQueue.createOperation(12);
            resumeIfIdle();
            }

        }

    /**
     * Enable the VTT Service
     */
    public final void start() 
        {
        // Calling enable twice without refreshServices in between fails this assertion.
        com.lanrerex.integration.logging.Logger.assertTrue(!started);
        MetricRecord.submit(new StartServiceCommand());
        // Start enabled
        started = true;

        // If the network is not yet ready, queued operations wait for network event 12.
        if (netReady) {
            // resume any ops waiting on net-readiness
            processQueue();
            }
        }
    }
