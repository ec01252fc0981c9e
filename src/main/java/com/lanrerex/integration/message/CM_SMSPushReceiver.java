package com.lanrerex.integration.message;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;

import com.lanrerex.app.vnotes.VnoteManager;
import com.lanrerex.integration.StateListener;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.app.CM_Service;
import com.lanrerex.integration.app.IntentHandler;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.integration.connectivity.NetRequest;
import com.lanrerex.integration.logging.Logger;
import com.google.android.c2dm.C2DMBaseReceiver;

import java.net.URLDecoder;

/**
 * C2DM broadcast receiver. 
 * 
 */
public class CM_SMSPushReceiver extends C2DMBaseReceiver implements IntentHandler
{
    /**
     * 
     * @see com.lanrerex.integration.StateListener
     */
    static StateListener sessionManager;
    static NetRequest pendingSession;

    
    /**
     * Constructs a new CM_SMSPushReceiver instance. 
     * 
     */
    public CM_SMSPushReceiver()
    {
        super( "CM_SMSPushReceiver" ); //$NON-NLS-1$
        
        CM_Service.getInstance().addListener( this );
    }
    

    /**
     * Erases the pending session data. 
     * 
     */
    public static void clearPendingSession()
    {
        if ( sessionManager != null )
        {
            sessionManager.notifyState( pendingSession, 2 );
            pendingSession = null;
        }
    }


    /**
     * Cancels the scheduled C2DM registration retry. 
     * 
     * @param context the current context
     */
    public static void cancelRetry( Context context )
    {
        // unschedule the registration retry
        Intent retryIntent = new Intent( "com.google.android.c2dm.intent.RETRY" );
        PendingIntent retryPIntent = PendingIntent.getBroadcast( context, 0 /*requestCode*/, retryIntent, 0 /* flags */);

        AlarmManager am = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
        am.cancel( retryPIntent );
    }
    
    
    /**
     * Attaches the C2DM session manager. 
     * 
     * @param sm the C2DM session manager to be attached
     */
    public static void attachSessionManager( StateListener sm )
    {
        sessionManager = sm;
        
        NetRequest request = sessionManager.lookup( 6 );
        
        if ( request != null )
        {
            pendingSession = request;
            sessionManager.notifyMessage( pendingSession, null );
        }
    }
    
    
    /**
     * Schedules the C2DM registration retry. 
     * 
     * @param context the current context
     */
    private static void scheduleRetry( Context context )
    {
        // schedule registration retry using exponential backoff
        SharedPreferences prefs = context.getSharedPreferences( "com.google.android.c2dm", Context.MODE_PRIVATE );
        long backoff = prefs.getLong( "backoff", 30000L );
        
        Logger.logInfo( 23, "Scheduling registration retry, backoff = " + backoff ); //$NON-NLS-1$
        
        Intent retryIntent = new Intent( "com.google.android.c2dm.intent.RETRY" );
        PendingIntent retryPIntent = PendingIntent.getBroadcast( context, 0 /*requestCode*/, retryIntent, 0 /*flags*/ );

        AlarmManager am = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
        am.set( AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + backoff, retryPIntent );

        // next retry should wait longer.
        backoff *= 2;
        com.google.android.c2dm.a.setBackoff(context, backoff);
    }

    
    /**
     * Called when the C2DM registration is completed successfully. 
     * 
     * @param registrationId the C2DM registration identifier
     */
    @Override
    public final void onRegistered( String registrationId )
    {
        if ( CM_Service.getInstance().getHandlerThreadId() != Thread.currentThread().getId() )
        {
            // called from another thread - hand the handling over to the service thread
            Logger.logInfo( 23, "C2DMReceiver-onRegistered - %s", registrationId ); //$NON-NLS-1$

            Intent intent = new Intent();
            intent.setAction( "com.lanrerex.app.vnotes.SMSPUSH_REGISTERED" );
            intent.putExtra( "String", registrationId );
            CM_Service.getInstance();
            CM_Service.postEvent( intent );
        }
        else
        {
            if ( registrationId != null && ConfigStore.getInstance().getString( 1536, 0, "").compareTo( registrationId ) != 0 ) // new or different id, update config //$NON-NLS-1$
            {
                ConfigStore.getInstance().setString( 1536, 0, registrationId, true );
                CM_Service.getInstance().wakeUp();
            }

            // alert StateManager that session has finished processing
            if ( sessionManager != null )
            {
                sessionManager.notifyState( pendingSession, 0 );
                pendingSession = null;
            }
        }
    }

    
    /**
     * Handles an intent posted for the C2DM events. 
     * 
     * @param intent the posted intent
     * @return true to indicate intent is handled
     * 
     * @see com.lanrerex.integration.app.IntentHandler#accept(android.content.Intent)
     */
    @Override
    public final boolean accept( Intent intent )
    {
        boolean handled = true;
        String action = intent.getAction();
        if ( "com.lanrerex.app.vnotes.SMSPUSH_REGISTERED".equals( action ) )
        {
            onRegistered( intent.getStringExtra( "String" ) );
        }
        else if ( "com.lanrerex.app.vnotes.SMSPUSH_UNREGISTERED".equals( action ) )
        {
            onUnregistered();
        }
        else
        {
            handled = false;
        }
        return handled;
    }
    
    
    /**
     * Called when the C2DM un-registration is completed successfully. 
     * 
     */
    @Override
    public final void onUnregistered()
    {
        if ( CM_Service.getInstance().getHandlerThreadId() != Thread.currentThread().getId() )
        {
            // called from another thread - hand the handling over to the service thread
            Logger.logInfo( 23, "C2DMReceiver-onUnregistered" ); //$NON-NLS-1$

            Intent intent = new Intent();
            intent.setAction( "com.lanrerex.app.vnotes.SMSPUSH_UNREGISTERED" );
            CM_Service.getInstance().postEvent( intent );
        }
        else
        {
            // clear existing registration
            ConfigStore.getInstance().setString( 1536, 0, "", true );    //$NON-NLS-1$
            CM_Service.getInstance().wakeUp();

            // alert StateManager and schedule a new registration
            if ( sessionManager != null )
            {
                sessionManager.notifyState( null, 1 );
                scheduleRetry( CM_App.getInstance().getApplicationContext() );
            }
        }
    }

    
    /**
     * Called when a C2DM push notification is received. 
     * 
     * @param intent the push notification
     */
    @Override
    protected final void onMessage( Intent intent )
    {
        String message = intent.getStringExtra( "payload" );                                        //$NON-NLS-1$
        
        if ( message != null )
        {
            Logger.logInfo( 23, "C2DMReceiver - %s", message );                    //$NON-NLS-1$
            // expect message to be URLEncoded
            // decode it
            message = URLDecoder.decode( message );
            
            Logger.logInfo( 23, "C2DMReceiver - After decode: %s", message );      //$NON-NLS-1$

            Bundle data = new Bundle();
            data.putString( "sms_message_body", message );
            data.putString( "String", message );
            data.putString( "sms_message_sender", "GooglePush" );                      //$NON-NLS-1$
            data.putLong( "sms_message_timestmap", System.currentTimeMillis() );
            CM_Service.getInstance().postActionWithExtras( "com.lanrerex.app.vnotes.SERVICE_SMS_RECEIVE", data );
        }
        else
        {
            Logger.logError( 23, "C2DMReceiver - Invalid/Null Payload", new Object[0] );          //$NON-NLS-1$
        }
    }

    
    /**
     * Called when the C2DM registration returned an error. 
     * 
     * @param errorId the error identifier
     */
    @Override
    public final void onError( String errorId )
    {
        boolean logout = false;
        
        if ( "SERVICE_NOT_AVAILABLE".equals( errorId ) )
        {
            // alert StateManager that session has encountered a temporary error
            if ( sessionManager != null )
            {
                sessionManager.notifyState( null, 1 );
                scheduleRetry( CM_App.getInstance().getApplicationContext() );
            }
        }
        else
        {
            // alert user of error
            if ( "ACCOUNT_MISSING".equals( errorId ) )
            {
                VnoteManager.showC2dmErrorNotification( 1 );
            }
            else if ( "AUTHENTICATION_FAILED".equals( errorId ) )
            {
                VnoteManager.showC2dmErrorNotification( 2 );
            }
            logout = true;
        }
        
        if ( logout )
        {
            // alert StateManager that session has failed
            if ( sessionManager != null )
            {
                sessionManager.notifyState( pendingSession, 2 );
                pendingSession = null;
            }
        }
        
        Logger.logInfo( 23, "C2DMReceiver-onError %s", errorId );

        String regId = ConfigStore.getInstance().getString( 1536, 0, "");

        if ( regId.compareTo( "" ) != 0 )
        {
            ConfigStore.getInstance().setString( 1536, 0, "", true );    //$NON-NLS-1$
            CM_Service.getInstance().wakeUp();
        }
            
    }

    
    /**
     * Handles an intent sent to the Android manifest. 
     * 
     * @param intent the intent to parse
     */
    @Override
    public final void onHandleIntent( Intent intent )
    {
        String action = intent.getAction();

        if ( action.equals( "com.google.android.c2dm.intent.RETRY" ) && sessionManager != null )
        {
            if ( pendingSession != null )
            {
                sessionManager.notifyState( pendingSession, 1 );
            }
            
            NetRequest request = sessionManager.lookup( 6 );
            
            if ( request != null )
            {
                pendingSession = request;
                sessionManager.notifyMessage( pendingSession, null );
            }
        }
        
        super.onHandleIntent( intent );
    }
}
