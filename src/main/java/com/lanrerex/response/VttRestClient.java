/*
 * Sends voicemail-service REST requests one at a time from a queue of operation types. Request
 * methods queue a type only if it is absent and start sending when the client is idle.
 * processQueue passes the head to executeOperation, which marks the client busy and sends, or goes
 * idle and posts a queue event when nothing can be sent. onTransferEvent applies successful
 * responses to the session and sends the next entry; failures store the type and go to the retry
 * controller, after which onStatus resends at once or on a timer. handleEvent resumes sending on
 * network changes and handles this client's own timer and queue events.
 */
package com.lanrerex.response;

import com.lanrerex.auth.Strings;
import com.lanrerex.runtime.EventDispatcher;
import com.lanrerex.runtime.EventListener;
import com.lanrerex.http.RestClient;
import com.lanrerex.http.RestDefaults;
import com.lanrerex.http.ResponseData;
import com.lanrerex.http.StateTracker;
import com.lanrerex.integration.FileHolder;
import com.lanrerex.integration.IntegerHolder;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;
import com.lanrerex.integration.file.FileOperations;
import com.lanrerex.netmgr.CommandId;
import com.lanrerex.netmgr.NetManager;

import java.util.Vector;

/**
 * REST client for the VTT voicemail service. Operations are queued and sent one at a time;
 * failed requests are resent through the retry controller.
 */

public final class VttRestClient extends RestClient implements EventListener
{
    /**
     * Set only by the first event 12 whose new state is 1; enable processes the queue right away
     * only when this is already true, and reinit clears it.
     */
    protected boolean netUnblocked;

    /**
     * Set only by enable and cleared by reinit; network events start or resend requests only while
     * it is true.
     */
    protected boolean started;

    /**
     * Assigned in reinit, not in the constructor.
     */
    protected VttService session;

    /**
     * Assigned in reinit; skipOperation and setEulaAccepted post queue events through it, and
     * onStatus schedules resend timers on it.
     */
    protected EventDispatcher eventBus;

    protected FileOperations fileAccess;

    /**
     * mdn used for the most recent request
     */
    protected String mdn = null;

    /**
     * List of operations to process
     */
    protected OperationQueue queue = null;

    /**
     * List of pending ratings operations.
     */
    protected Vector ratings = null;

    /**
     * Consent value sent with the next consent request.
     */
    protected boolean eulaAccepted = false;


    /**
     * Constructor for the VttRestClient class.
     * Used to create the instance of the requests queue.
     */
    public VttRestClient()
    {
        super();
        
        // sharedState, queue and requestFactory are not declared in this class; the queue is bound
        // to this client, so each QueuedOperation it creates carries this client as its owner.
        sharedState = new StateTracker( this );
        queue = new OperationQueue( this );
        requestFactory = new MessageFactory();
    }


    /**
     * Sends the request for the given operation type.
     *
     * @param type the operation to send.
     */
    private void executeOperation( int type )
    {
        String resource;
        CommandId command;
        ConfigHost configHost = ConfigHost.getInstance();

        // Every path starts in state 2; paths that send nothing call skipOperation, which drops
        // back to 1. While the state is 2 or 3, processQueue sends nothing.
        sharedState.setState( 2 );

        switch ( type )
        {
            case 1:
                // The short mdn is kept in the mdn field so onTransferEvent can compare it with
                // the mdn that is current when the response arrives.
                mdn = new String( getShortMdn() );
                DebugLog.logDebug( 49, "get vms info for mdn=" + mdn );
                session.setTargetMdn( mdn );

                // The vms info request goes out only while the session has no server host;
                // otherwise nothing is sent and the client goes idle.
                if ( Strings.isBlank( session.serverHost ))
                {
                    resource = mdn + "/vms/";
                    DebugLog.logDebug( 49, "get vms info resource=" + resource );
                    command = new CommandId( 18 );
                    restService.requestResource( 1, resource, command );
                }
                else
                {
                    skipOperation();
                }

                break;
            case 6:
                mdn = new String( getShortMdn() );
                DebugLog.logDebug( 49, "get mini svc for mdn=" + mdn );
                session.setTargetMdn( mdn );

                // Unlike the other resources this path uses configuration value 17 instead of the
                // mdn; a stored value abc gives service/abc/.
                resource = "service/" + networkHelper.getString( 17, 0, (String) null ) + "/";
                DebugLog.logDebug( 49, "Get mini service resource=" + resource );
                command = new CommandId( 19 );
                restService.requestResource( 6, resource, command );
                break;
            case 2:
                mdn = new String( getShortMdn() );
                DebugLog.logDebug( 49, "get subscription status for mdn=" + mdn );
                session.setTargetMdn( mdn );

                resource = mdn + "/subscription/";
                DebugLog.logDebug( 49, "Get  subscription resource=" + resource );
                command = new CommandId( 15 );
                restService.requestResource( 2, resource, command );
                break;
            case 3:
                mdn = new String( getShortMdn() );
                DebugLog.logDebug( 49, "sending subscription for mdn=" + mdn );
                session.setTargetMdn( mdn );

                String email = networkHelper.getString( 14084, 0, "" );
                String fromName = networkHelper.getString( 14083, 0, "" );
                int programCode = networkHelper.getInt( 13936, 0, 0 );
                int archiveMode = networkHelper.getInt( 13888, 0, 0 );

                resource = mdn + "/subscribe/";

                String body;
                // Blank names or emails are left out of the body; fromName Ann, a blank email,
                // plan 2 and archive mode 0 give fromName=Ann&planCode=2&archiveMode=0.
                body = Strings.isBlank( fromName ) ? "" : "fromName=" + fromName + "&";
                body += Strings.isBlank( email ) ? "" : "email=" + email + "&";
                body += "planCode=" + programCode + "&archiveMode=" + archiveMode;

                DebugLog.logDebug( 49, "put subscription resource=" + resource );
                DebugLog.logDebug( 49, "put subscription body=" + body );

                command = new CommandId( 16 );
                // As in every case here, the first argument equals the case's type, the value
                // onTransferEvent later matches restFlag against.
                restService.sendResource( 3, resource, body.getBytes(), command );
                break;
            case 4:
                mdn = new String( getShortMdn() );
                DebugLog.logDebug( 49, "unsub for mdn=" + mdn );
                session.setTargetMdn( mdn );

                programCode = networkHelper.getInt( 13936, 0, 0 );
                resource = mdn + "/unsubscribe/";
                // Unsubscribe sends only the plan code, for example planCode=2.
                body = "planCode=" + programCode;

                DebugLog.logDebug( 49, "Delete  subscription resource=" + resource );
                DebugLog.logDebug( 49, "Delete  subscription body=" + body );

                command = new CommandId( 14 );
                restService.sendResource( 4, resource, body.getBytes(), command );
                break;
            case 5:
                String wavFilename = configHost.readString( 14082 );
                int greetingIsActive = configHost.readInt( 13904, 0, 0 );

                mdn = new String( getShortMdn() );
                DebugLog.logDebug( 49, "post greeting for mdn=" + mdn );
                session.setTargetMdn( mdn );

                FileHolder fileHandle = new FileHolder();
                IntegerHolder fileSize = new IntegerHolder();

                // When the greeting file cannot be opened or read, or is empty, no request is
                // sent and the client goes idle so the next queued operation can run.
                if ( FileOperations.open( wavFilename, fileHandle ) == 0 )
                {
                    FileOperations.getSize( fileHandle, fileSize );

                    DebugLog.logDebug( 49, "AudioFilename: " + wavFilename
                            + "File size: " + fileSize.value );

                    // The buffer is sized from getSize; read fills it and returns a nonzero code
                    // on failure.
                    byte[] audio = new byte[fileSize.value];
                    if ( FileOperations.read( fileHandle, audio, fileSize ) != 0 )
                    {
                        DebugLog.logError( 49, "Error read file " + wavFilename );
                        // The file is closed before skipping, and the break leaves the whole
                        // switch, not just this if.
                        FileOperations.close( fileHandle );
                        skipOperation();
                        break;
                    }
                    DebugLog.logDebug( 49, "AudioFilename: " + wavFilename
                            + "File size: " + fileSize.value );
                    FileOperations.close( fileHandle );

                    // greeting data, its size and which greeting it replaces
                    ResponseData response = new ResponseData();
                    response.status = audio.length;
                    // Configuration value 13904 equal to 1 selects greet; any other value,
                    // including the default 0, selects unavail.
                    response.url = ( greetingIsActive == 1 ) ? "greet" : "unavail";
                    response.contentType = wavFilename;
                    response.body = audio;

                    if ( audio.length > 0 )
                    {
                        // Here the mdn follows subscription/, the reverse of the other resources,
                        // for example subscription/2345678901/.
                        resource = "subscription/" + mdn + "/";
                        DebugLog.logDebug( 49, "post greeting resrouce=" + resource );
                        command = new CommandId( 13 );
                        restService.uploadResource( resource, response, command );
                    }
                    else
                    {
                        skipOperation();
                    }
                }
                else
                {
                    skipOperation();
                }
                break;
            case 10:
                mdn = new String( getShortMdn() );
                DebugLog.logDebug( 49, "get plans list for mdn=" + mdn );
                session.setTargetMdn( mdn );

                resource = mdn + "/plans/";
                DebugLog.logDebug( 49, "get plans info resource=" + resource );
                command = new CommandId( 17 );
                restService.requestResource( 10, resource, command );
                break;
            case 11:
                mdn = new String( getShortMdn() );
                DebugLog.logDebug( 49, "internal get preferences for mdn=" + mdn );

                resource = mdn + "/preferences/";
                DebugLog.logDebug( 49, "get preferences resource=" + resource );
                command = new CommandId( 12 );
                restService.requestResource( 11, resource, command );
                break;
            case 12:
                mdn = new String( getShortMdn() );
                DebugLog.logDebug( 49, "internal sending preferences for mdn=" + mdn);
                session.setTargetMdn( mdn );
                // Opt-in is set before sending; onTransferEvent clears it when a set-preferences
                // response arrives with no further one queued.
                session.setOptIn( true );

                // Here the email and fromName body fields are filled from the session's secondary
                // and primary mdn rather than from configuration as in case 3.
                email = session.getSecondaryMdn();
                fromName = session.getPrimaryMdn();
                archiveMode = networkHelper.getInt( 13888, 0, 0 );

                resource = mdn + "/preferences/";
                DebugLog.logDebug( 49, "set preferences resource=" + resource );

                body = Strings.isBlank( fromName ) ? "" : "fromName=" + fromName + "&";
                body += Strings.isBlank( email ) ? "" : "email=" + email + "&";
                body += "archiveMode=" + archiveMode;

                DebugLog.logDebug( 49, "set preferences body=" + body );

                command = new CommandId( 12 );
                restService.sendResource( 12, resource, body.getBytes(), command );
                break;
            case 13:
                mdn = new String( getShortMdn() );
                DebugLog.logDebug( 49, "sending updated rating for mdn=" + mdn);
                session.setTargetMdn( mdn );

                resource = mdn + "/consent/";
                // eulaAccepted is read at send time, so the value last passed to setEulaAccepted
                // is sent, even if it changed after the entry was queued.
                body = "eula=" + (( eulaAccepted ) ? "true" : "false" );
                DebugLog.logDebug( 49, "post consent url=" + resource );
                DebugLog.logDebug( 49, "post consent body=" + body );

                command = new CommandId( 20 );
                restService.sendResource(13, resource, body.getBytes(), command );
                break;
            default:
                // The log shows the saved retry index, which may differ from the type passed in.
                // Nothing is sent, so the client goes idle and the next queued operation can run.
                DebugLog.logInfo( 49, "unknown vtt rest client operation: %d", sharedState.stateIndex );
                // Rating updates, type 9, have no case above and reach this path as well.
                skipOperation();
                break;
        }
    }


    /**
     * Returns the client to idle when an operation sends no request, and posts a queue event
     * so the next queued operation is sent.
     */
    private void skipOperation()
    {
        // State 1 is what lets the posted queue event run processQueue, because handleEvent acts
        // on event 3866626 only in state 1. Any queue event this client posted earlier is
        // cancelled before the new one is posted.
        sharedState.setState( 1 );
        EventDispatcher.cancelEvent( 3866626, this );
        eventBus.postEvent( 3866626, this, 0, 0 );
    }


    /**
     * Resends the current request if one is waiting to be resent.
     */
    private void sendPending()
    {
        // The metric is recorded on every call, even when no resend follows.
        MetricRecord.submit( new RetryOperationCommand( sharedState.getState(), sharedState.stateIndex, retryController.getLastError() ));

        // Resend the request when the system allows it
        if ( sharedState.getState() == 3 )
        {
            // Remove scheduledEvent request if any since we are sending now.
            EventDispatcher.cancelTimers( 3866625, this );

            // Errors 400, 403 and 404 are reported to ConfigHost before the same type is sent
            // again.
            int error = retryController.getLastError();
            if ( error == 400
                    || error == 403
                    || error == 404 )
            {
                ConfigHost.onRequestRejected();
            }
            // stateIndex holds the type stored by onTransferEvent on failure, so the resend
            // rebuilds the request from current configuration values instead of reusing the
            // earlier bytes.
            executeOperation( sharedState.stateIndex );

            // Optimize the queue by deleting redundant VTT rating items.
            if ( sharedState.stateIndex == 9 )
            {
                // After a rating update is resent, every queued type-9 entry is dropped as
                // redundant.
                removeRatingOps();
            }
        }
    }


    /**
     * Get short mdn: the last ten digits of the mdn.
     */
    private String getShortMdn()
    {
        // Configuration value 0 with an empty default; +12345678901 has twelve characters and
        // yields 2345678901, while ten or fewer characters, including an empty string, are
        // returned unchanged.
        String mdn = networkHelper.getString( 0, 0, "" );
        if ( mdn.length() > 10 )
        {
            mdn = mdn.substring( mdn.length() - 10 );
        }
        return mdn;
    }


    /**
     * Sends the next queued operation unless a request is in progress.
     */
    private void processQueue()
    {
        if ( queue.size() == 0 )
        {
            sharedState.setState( 1 );
        }
        else if ( sharedState.getState() == 3 || sharedState.getState() == 2 )
        {
            // make way for the current request to finish out
        }
        else
        {
            // The head is removed only after executeOperation returns, so during the send it is
            // still counted by containsType.
            QueuedOperation op = (QueuedOperation) queue.firstElement();
            executeOperation( op.type );

            // Optimize the queue by deleting redundant VTT rating items.
            if ( op.type == 9 )
            {
                // A type-9 head is not removed by index; removeRatingOps drops it together with
                // every other queued type-9 entry, so a run of rating updates costs one request.
                removeRatingOps();
            }
            else
            {
                queue.removeElementAt( 0 );
            }
        }
    }


    /**
     * Optimize the queue by removing redundant update rating ops
     */
    private boolean removeRatingOps ()
    {
        // Size is re-read on each pass and i is stepped back after a removal, so an entry that
        // slides into the freed slot is still checked.
        for ( int i = 0; i < queue.size(); i++ )
        {
            QueuedOperation op = (QueuedOperation) queue.elementAt( i );
            if ( op.type == 9 )
            {
                queue.remove( i );
                i--;
            }
        }
        return false;
    }


    /**
     * Resets the client state and registers with the dispatcher and the rest service.
     */
    @Override
    public final void reinit()
    {    	
        // The parent reinit runs first; clearing the flags afterwards makes sending wait again for
        // enable and a network event.
        super.reinit();
        netUnblocked = false;
        started = false;
    	// session and eventBus are assigned only here, so executeOperation and skipOperation
    	// depend on reinit having run.
    	session = VttService.getInstance();
    	eventBus = EventDispatcher.getInstance();
    	eventBus.addListener( 3866624, this );

        sharedState.start();
    	// Fresh vectors discard any events and ratings held before.
    	pendingEvents = new Vector();
    	ratings = new Vector();
    	// Both this registration and the 3866624 listener are undone by unregister.
    	restService.addClient( this );
    	fileAccess = FileOperations.getInstance();
    }

    /**
     * Marks the current request for resending; a value of zero or less resends at once,
     * otherwise the resend is scheduled.
     */
    @Override
    public final void onStatus( int socketState )
    {
         // A timer scheduled for an earlier resend is cancelled, so a new status replaces it
         // rather than adding a second one.
         if ( sharedState.getState() == 3 )
        {
            EventDispatcher.cancelTimers( 3866625, this );
        }
        sharedState.setState( 3 );
        // A value of 0 or -1 resends immediately; 5000 schedules event 3866625 with that value,
        // and handleEvent calls sendPending when it fires.
        if ( socketState <= 0 )
        {
            sendPending();
        }
        else
        {
            eventBus.scheduleTimer( 3866625, socketState, this );
        }
    }

    /**
     * Handles the result of a request: on success the response is processed and the next
     * queued operation is sent, on error the request is handed to the retry controller.
     *
     * @param eventType transfer result
     * @param restFlag  operation type of the request
     * @param content   content of the response body, if any
     * @param length    error code on failure
     */
    @Override
    public final void onTransferEvent( int eventType, int restFlag, String content, int length )
    {
        // Read before the switch so a subscription response can be checked against the mdn that is
        // current now.
        String localMdn = getShortMdn();

        switch ( eventType )
        {
            // This case ends by resetting the retry controller and sending the next entry; the
            // case below hands failures to the retry controller.
            case 3801094:
                // Drop the cached mdn if a subscription response belongs to another mdn
                if (( restFlag == 2 || restFlag == 3
                        || restFlag == 4 ) && mdn != null
                        && localMdn != null && mdn.compareToIgnoreCase( localMdn ) != 0 )
                {
                    // For example, a subscribe sent for 2345678901 whose response arrives after
                    // the configured mdn changed is neither parsed nor retried; the client still
                    // moves on below.
                    mdn = null;
                    DebugLog.logDebug( 49, "vtt mdn does not match for op %d", restFlag );
                }
                else
                {
                    switch ( restFlag )
                    {
                        case 1:
                            DebugLog.logDebug( 49, "vtt got vms info");
                            session.parseServerXml( content );
                            break;
                        case 6:
                            DebugLog.logDebug( 49, "vtt got minimum service info");
                            break;
                        case 2:
                            DebugLog.logDebug( 49, "get vtt subscription");
                            DebugLog.assertCondition( content != null );
                            session.parseServerXml( content );
                            break;
                        case 3:
                            DebugLog.logDebug( 49, "vtt subscription success");
                            session.parseServerXml( content );
                            break;
                        case 4:
                            session.parseServerXml( content );
                            break;
                        case 10:
                            session.parseServerXml( content );
                            break;
                        case 11:
                            session.parseServerXml( content );
                            break;
                        case 12:
                            // A set-preferences response is applied only if no later
                            // set-preferences is queued; otherwise opt-in stays true and the later
                            // request's response does this work.
                            int i, len = queue.size();
                            boolean found = false;
                            for ( i = 0; i < len; i++ )
                            {
                                QueuedOperation op = (QueuedOperation) queue.elementAt( i );
                                if ( op.type == 12 )
                                {
                                    found = true;
                                    break;
                                }
                            }
                            if ( !found )
                            {
                                session.setOptIn( false );
                                session.parseServerXml( content );
                            }
                            DebugLog.logDebug( 49, "Set preferences successful.");
                            break;
                        case 5:
                            DebugLog.logDebug( 49, "Post Greeting successful.");
                            session.deleteGreeting();
                            break;
                        case 7:
                            session.onInactiveRequest();
                            break;
                        case 8:
                            session.onDelayedOptIn();
                            break;
                        case 9:
                            DebugLog.logDebug( 49, "Update rating successful.");
                            session.parseServerXml( content );
                            // The session is notified before ratings marked removed are dropped;
                            // entries not removed stay pending and get a new type-9 entry, which
                            // processQueue below sends.
                            session.notifyChanges( ratings );
                            for ( i = 0; i < ratings.size(); i++ )
                            {
                                PendingRating rating = (PendingRating) ratings.elementAt( i );
                                if ( rating.removed )
                                {
                                    ratings.remove( i );
                                    i--;
                                }
                            }
                            // containsType keeps at most one rating update in the queue.
                            if ( ratings.size() > 0 && !queue.containsType( 9 ))
                            {
                                queue.createOperation( 9 );
                            }
                            break;
                        case 13:
                            DebugLog.logDebug( 49, "Post data consent =" + restFlag
                                    + " returned OK, content length=" + content.length() );
                            break;
                        default:
                            DebugLog.logError( 49, "Unexpected Rest Operation=" + restFlag
                                    + " returned content length=" + content.length() );
                            break;
                    }
                }

                // We can send another request to the server
                sharedState.setState( 4 );
                retryController.reset();
                // State 4 is neither 2 nor 3, so processQueue sends the next head if there is one,
                // or sets state 1 when the queue is empty.
                processQueue();
                break;

            case 3801095:
                // A subscription-status failure passes its code to the session whatever it is,
                // including 1.
                if ( restFlag == 2 )
                {
                    session.sendPlanEvent( (long) length );
                }

                // A code of 1 schedules no retry and leaves the state unchanged; any other code
                // stores the type in stateIndex so sendPending can rebuild the same request.
                if ( length != 1 )
                {
                    // Something went wrong, try again
                    sharedState.stateIndex = restFlag;
                    retryController.scheduleRetry( length );
                }
                break;

            default:
                break;
        }
    }

    /**
     * Reacts to network state changes by sending queued or pending requests, and to this
     * client's own resend and queue events.
     */
    @Override
    public final void handleEvent( int eventType, Object sender, int oldState, int newState )
    {
        switch ( eventType )
        {
            case 12:
                // Acts only when leaving state 0 or the first value of RestDefaults.flagValues.
                if ( oldState == 0 || oldState == RestDefaults.flagValues[0] )
                {
                    // Only the first transition to 1 sets the flag and logs; enable reads the
                    // flag.
                    if ( newState == 1  &&  !netUnblocked )
                    {
                        netUnblocked = true;
                        DebugLog.logDebug( 49, "CM+VTT 1st net unblk" );
                    }
                    if ( started )
                    {
                        // Queued work is started from here only in state 0; in state 1 the client
                        // waits for a request method or a queue event.
                        if ( sharedState.getState() == 0 )
                        {
                            processQueue();
                        }
                        if ( sharedState.getState() == 3 )
                        {
                            NetManager.getInstance();

                            // A pending resend goes out at once only if NetManager accepts the
                            // request for the last error; otherwise any scheduled resend timer is
                            // left in place.
                            if ( NetManager.requestNetType( RestDefaults.flagValues[0], retryController.getLastError() ) )
                            {
                                DebugLog.logDebug( 28, "CM+VTT net-unblk retry send" );
                                EventDispatcher.cancelTimers( 3866625, this );
                                sendPending();
                            }
                        }
                    }
                }
                break;

            case 13:
                // Resend the request when the system allows it
                if ((( oldState == 0 ) || ( RestDefaults.flagValues[0] == oldState ))
                        && started )
                {
                    if ( sharedState.getState() == 0 )
                    {
                        processQueue();
                    }
                    // On this event only last error 30 triggers an immediate resend.
                    switch ( retryController.getLastError() )
                    {
                        case 30:
                            if ( sharedState.getState() == 3 )
                            {
                                DebugLog.logDebug( 49, "CM+VTT net-connectivity retry send" );
                                EventDispatcher.cancelTimers( 3866625, this );
                                sendPending();
                            }
                            break;
                    }
                }
                break;
       
            case 53:
                if (( oldState == 2 ) && ( newState == 6208 ))
                {
                    MetricRecord.submit( new RetryOnErrorCommand());
                    // A pending resend goes out now if the controller allows it; a request still
                    // in flight, state 2, is cancelled instead.
                    if (( sharedState.getState() == 3 ) && retryController.isRetryable())
                    {
                        EventDispatcher.cancelTimers( 3866625, this );
                        sendPending();
                    }
                    else if ( sharedState.getState() == 2 )
                    {
                        retryController.cancelRequest();
                    }
                }
                break;
            default:
                break;
        }
        // This check runs after the first switch for every event, so this client's own timer and
        // queue events are handled here.
        if ( sender == this )
        {
            switch ( eventType )
            {
                case 3866625:
                    // Fires when the timer scheduled by onStatus runs out.
                    sendPending();
                    break;
                case 3866626:
                    // Queue events act only in state 1, so a posted event cannot start a second
                    // request while one is in flight or awaiting resend.
                    if ( sharedState.getState() == 1 )
                    {
                        processQueue();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Sets the consent value and queues the consent request if not queued yet.
     */
    public final void setEulaAccepted( boolean eula )
    {
        eulaAccepted = eula;

        // An already queued consent entry is reused and will send the newest value.
        if ( !queue.containsType( 13 ))
        {
            queue.createOperation( 13 );
        }

        EventDispatcher.cancelEvent( 3866626, this );
        // Unlike the other request methods this posts a queue event instead of calling
        // processQueue, in every state; the event acts only once the client is in state 1.
        eventBus.postEvent( 3866626, this, 0, 0 );
    }


    /**
     * Remove listeners.
     */
    public final void unregister()
    {
        // Undoes the listener and rest-service registration made in reinit.
        EventDispatcher.removeListener( 3866624, this );
        restService.removeClient( this );
    }

    /**
     * Subscribe to Visual Voicemail server.
     */
    public final void subscribe()
    {
        // Dropping queued unsubscribes first leaves only the latest of subscribe and unsubscribe
        // pending; an unsubscribe already sent has left the queue and is not affected.
        queue.removeType( 4 );
        if ( !queue.containsType( 3 ))
        {
            MetricRecord.submit( new SubscribeCommand());
            queue.createOperation( 3 );
            // Only an idle client sends now; otherwise the entry waits until the current request
            // finishes.
            if ( sharedState.getState() == 1 )
            {
                processQueue();
            }
        }
    }

    /**
     * Gets VTT subscription status.
     */
    public final void getSubscriptionStatus()
    {
        // Repeated calls while a status request is queued add nothing and record no metric.
        if ( !queue.containsType( 2 ))
        {
            MetricRecord.submit( new GetSubStatusCommand());
            queue.createOperation( 2 );
            if ( sharedState.getState() == 1 )
            {
                processQueue();
            }
        }
    }     

    /**
     * Gets VTT service plans list.
     */
    public final void getPlans()
    {
        // Same pattern: at most one plans request is queued, and a metric is recorded only when
        // one is added.
        if ( !queue.containsType( 10 ))
        {
            MetricRecord.submit( new GetPlansInfoCommand());
            queue.createOperation( 10 );
            if ( sharedState.getState() == 1 )
            {
                processQueue();
            }
        }
    }

    /**
     * Unsubscribe from Visual Voicemail server.
     */
    public final void unsubscribe()
    {
        // Mirror of subscribe: queued subscribes are dropped so only the latest request of the two
        // stays.
        queue.removeType( 3 );
        if ( !queue.containsType( 4 ))
        {
            MetricRecord.submit( new DelSubscriptionCommand());
            queue.createOperation( 4 );
            if ( sharedState.getState() == 1 )
            {
                processQueue();
            }
        }
    }

    /**
     * Upload voice greeting to Visual Voicemail server.
     * @return true - always.
     */
    public final boolean postGreeting()
    {
        // Returns true whether or not a new entry was queued.
        if ( !queue.containsType( 5 ))
        {
            MetricRecord.submit( new PostGreetingCommand());
            queue.createOperation( 5 );

            if ( sharedState.getState() == 1 )
            {
                processQueue();
            }
        }
        return true;
    }

    /**
     * Get preferences information from server.
     */
    public final void getPreferences()
    {
        // The logged mdn is computed here; the request uses the one computed again at send time.
        DebugLog.logDebug( 49, "Get preferences for mdn=" + getShortMdn());
        if ( !queue.containsType( 11 ))
        {
            MetricRecord.submit( new GetPreferencesCommand());
            queue.createOperation( 11 );

            if ( sharedState.getState() == 1 )
            {
                processQueue();
            }
        }
    }

    /**
     * sets preferences to server.
     */
    public final void setPreferences()
    {
        DebugLog.logDebug( 49, "set preferences for mdn=" + getShortMdn());
        // Unlike the other request methods no metric is recorded here.
        if ( !queue.containsType( 12 ))
        {
            queue.createOperation( 12 );

            if ( sharedState.getState() == 1 )
            {
                processQueue();
            }
        }
    }

    /**
     * Starts sending and is asserted to run once per start; it processes the queue now only if the
     * network was already unblocked, otherwise handleEvent starts it on a later network event.
     */
    public final void enable()
    {
        DebugLog.assertCondition( !started );
        MetricRecord.submit( new StartServiceCommand());
        started = true;
        if ( netUnblocked )
        {
            processQueue();
        }
    }
}
