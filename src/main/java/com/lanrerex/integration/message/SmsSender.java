package com.lanrerex.integration.message;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.lanrerex.integration.ServiceListener;
import com.lanrerex.integration.StateListener;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.connectivity.NetRequest;
import com.lanrerex.integration.connectivity.NetRequestRegistry;
import com.lanrerex.integration.logging.Logger;

/**
 * Implements method to send SMS messages. 
 * 
 * @see com.lanrerex.integration.ServiceListener
 * @see com.lanrerex.integration.StateListener
 */
public final class SmsSender implements ServiceListener, StateListener
{
    private static MessageFilter filter = null;
    private static SmsManager smsManager = null;
    private static SmsSender instance = null;
    public final static Uri CONTENT_URI         = Uri.parse( "content://mms-sms/" );
    public static final Uri CONVERSATIONS_URI   = Uri.withAppendedPath( CONTENT_URI, "conversations" );
    public static final Uri THREAD_ID_URI    = Uri.withAppendedPath( CONTENT_URI, "threadID" );
    /**
     * Push registration state: 0 idle, 1 registering, 2 registered. 
     */
    private static int state = 0;
    
    
    /**
     * Returns the shared instance, creating it on first use. 
     * 
     * @return the shared instance
     */
    public static SmsSender getInstance()
    {
        if ( instance == null )
        {
            instance = new SmsSender();
        }
        
        return instance;
    }
    
    
    /**
     * Sets the message filter. 
     * 
     * @param f the message filter to be set
     */
    public static void setFilter( MessageFilter f )
    {
        filter = f;
    }
    
    
    /**
     * Sends a message. 
     * 
     * @param message the message to send
     */
    public static void send( OutgoingMessage message )
    {
        if ( message.getRecipientCount() != 1 )
        {
            Logger.logDebug( 23, "CM_SMSManager: msg does not have exactly 1 to recipient" );
        }

        if ( smsManager == null )
        {
            smsManager = android.telephony.SmsManager.getDefault();
        }
        
        if ( android.text.TextUtils.isDigitsOnly( message.getFirstRecipient() ) )
        {
            String smsTo = message.getFirstRecipient();
            StringBuffer buffer = new StringBuffer().append( message.getText() );

            smsManager.sendTextMessage( smsTo, null, buffer.toString(), null, null );
        } 
        else
        {
            // android SMSManager.sendTextMessage does not support addressing by email addresses
            Logger.logWarning( 23, "android SMSManager.sendTextMessage does not support destination address as email: " + message.getFirstRecipient() );
        }
    }
    
    
    /**
     * Indicates if the Google services are supported by
     * this Android device. 
     * 
     * @param context the application current context
     * @return true if the Google services are supported
     */
    private static boolean hasGoogleServices( Context context )
    {
        boolean hasGoogleServices = false;
        
        try
        {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo( "com.google.android.gsf", 0 );
            if(app != null)
            {
                hasGoogleServices = true;        	
            }
        }
        catch (Exception e)
        {
        }
        
        return hasGoogleServices;
    }
    
    
    /**
     * Passes a message to the message filter. 
     * 
     * @param message the message to parse
     * @return the filter's result, false if no filter is set
     */
    public static boolean applyFilter( OutgoingMessage message )
    {
        return filter != null ? filter.accept( message ) : false;
    }
        
        
    /**
     * Called when the service has started. 
     * 
     * @param a_Code the status code
     */
    @Override
    public final void onStarted( int a_Code )
    {
        if ( a_Code == 0 || a_Code == 10 )
        {
            if ( state == 1 )
            {
                Context context = CM_App.getInstance().getApplicationContext();
                com.google.android.c2dm.a.register( context, "c2dm-sender@mail.example" );
            }
        }
    }

    
    /**
     * Called when the net session has changed state. 
     * 
     * @param session the net session object
     * @param state a constant indicating the state to notify
     * 
     * @see com.lanrerex.integration.StateListener#notifyState(com.lanrerex.integration.connectivity.NetRequest, int)
     */
    @Override
    public final void notifyState( NetRequest session, int state )
    {
        switch ( state )
        {
            case 0:
                this.state = 2;
                break;
                
            case 1:
                this.state = 0;
                break;
                
            case 2:
                this.state = 0;
                break;
            default:
                break;
        }
        
        if ( session != null )
        {
            session.finish();
        }
    }

    
    /**
     * Called when a new session is ready to be processed. 
     * 
     * @param session the new session
     * @param listener the service listener for this session
     * 
     * @see com.lanrerex.integration.StateListener#notifyMessage(com.lanrerex.integration.connectivity.NetRequest, com.lanrerex.integration.ServiceListener)
     */
    @Override
    public final void notifyMessage( NetRequest session, ServiceListener listener )
    {
        state = 1;
        
        if ( ( ( listener == null) ? !session.start( this ) : !session.start( listener ) ) )
        {
            ( ( listener == null ) ? this : listener ).onStarted( 1 );
        }
    }

    
    /**
     * Initializes the SMS push receiver. 
     * 
     */
    public final void registerForPush()
    {
        if ( hasGoogleServices( CM_App.getInstance().getApplicationContext() ) )
        {
            CM_SMSPushReceiver.attachSessionManager( this );
        }
    }
    
    
    /**
     * Called when the service has stopped. 
     * 
     * @param a_Code the status code
     */
    @Override
    public final void onStopped( int a_Code )
    {
        if ( a_Code == 0 || a_Code == 10 )
        {
            if ( state != 2 )
            {
                Context context = CM_App.getInstance().getApplicationContext();
                com.google.android.c2dm.a.register( context, "c2dm-sender@mail.example" );
            }
        }
    }
    
    
    /**
     * Returns a new NetRequest instance when idle. 
     * 
     * @param sessionID the requested, session identifier
     * @return the new request, or null if not idle
     * 
     * @see com.lanrerex.integration.StateListener#lookup(int)
     */
    @Override
    public final NetRequest lookup( int sessionID )
    {
        NetRequest newSession = null;
        
        switch ( state )
        {
            case 0:
                newSession = NetRequestRegistry.create( sessionID );
                break;
                
            default:
                break;
        }
        
        return newSession;
    }
}
