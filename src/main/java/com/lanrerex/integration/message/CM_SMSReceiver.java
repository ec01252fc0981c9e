package com.lanrerex.integration.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.lanrerex.build.Config;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.app.CM_Service;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.util.StringUtil;

import java.util.Vector;

/**
 * Implements a broadcast receiver for receiving SMS. 
 * 
 */
public class CM_SMSReceiver extends BroadcastReceiver
{
    /**
     * Messages received before the service was available. 
     */
    private static Vector pendingMessages = new Vector();
    
    
    /**
     * Converts a text to a bundle. 
     * 
     * @param receivedSMS the text
     * @return a bundle with the text content
     */
    private static Bundle toBundle(ReceivedSms receivedSMS )
    {
        Bundle data = new Bundle();
        data.putString( "sms_message_body", receivedSMS.getBody() );
        
        data.putString( "sms_message_sender", receivedSMS.getSender() );
        
        data.putLong( "sms_message_timestmap", receivedSMS.getTimestamp() );
        
        return data;
    }
    
    
    /**
     * Converts a text message to a return structure. 
     * 
     * @param smsMessage the text message to be converted
     * @return the return structure
     */
    private static ReceivedSms toReceivedSms( SmsMessage smsMessage )
    {
        ReceivedSms receivedSMS = new ReceivedSms();
        
        try
        {
            // implement filter

            if ( StringUtil.isBlank( smsMessage.getMessageBody() ) == false )
            {
                if ( Config.smsFilterMode == 1 )
                {
                    // only keep a body that ends with a space, trimmed
                    boolean good = smsMessage.getMessageBody().endsWith( " " );
                    
                    if ( good )
                    {
                        receivedSMS.setBody( smsMessage.getMessageBody().trim() );
                    }
                }
                else
                {
                    // accept any message received
                    receivedSMS.setBody( smsMessage.getMessageBody() );
                }
            }

            // sender
            if ( StringUtil.isBlank( smsMessage.getDisplayOriginatingAddress() ) == false )
            {
                receivedSMS.setSender( smsMessage.getDisplayOriginatingAddress() );
            }

            // timestamp
            receivedSMS.setTimestamp( smsMessage.getTimestampMillis() );
        } 
        catch ( Exception e )
        {
            Logger.logError( 23, "createNotificationMessage # " + e.getMessage(), new Object[0] );
        }
        
        return receivedSMS;
    }
    
    
    /**
     * Sends the pending notifications. 
     * 
     */
    public static void flushPendingMessages()
    {
        for( int i = 0; i < pendingMessages.size(); i++ )
        {
            ReceivedSms sms = (ReceivedSms) pendingMessages.get( i );
            Bundle extras = toBundle( sms );
            
            CM_Service.getInstance();
            CM_Service.postActionWithExtras( "com.lanrerex.app.vnotes.SERVICE_SMS_RECEIVE", extras );
        }
        
        pendingMessages.removeAllElements();
    }
    
    
    /**
     * Constructs a new CM_SMSReceiver instance. 
     * 
     */
    public CM_SMSReceiver()
    {
    }

    
    /**
     * Extracts the text messages from an intent. 
     * 
     * @param intent the intent from which the text messages 
     *               should be extracted
     * @return the text messages, or null if any of them can't be read
     */
    private static SmsMessage[] extractPdus( Intent intent )
    {
        Bundle extras = intent.getExtras();
        
        try
        {
            // the "pdus" extra holds the raw PDUs of the received messages
            Object[] extraPDUs = (Object[]) extras.get( "pdus" );

            SmsMessage[] messages = null;
            
            if ( extraPDUs != null )
            {
                messages = new SmsMessage[ extraPDUs.length ];
                
                for ( int i = 0; i < extraPDUs.length; i++ )
                {
                    SmsMessage originMsg = SmsMessage.createFromPdu( (byte[]) extraPDUs[ i ] );
                    
                    if ( originMsg != null )
                    {
                        messages[ i ] = originMsg;
                    }
                    else
                    {
                        messages = null;
                        break;
                    }
                }                    
            }
            
            return messages;
        } 
        catch ( Exception e )
        {
            Logger.logError( 23, "fail " + e.toString(), new Object[0] );
            
            return null;
        }
    }
    
    
    /**
     * Handles the intent for a received text message. 
     * 
     * @param context the application current context
     * @param intent the received text message
     * 
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive( Context context, Intent intent )
    {
        String action = intent.getAction();
        
        if ( action.equals( "android.provider.Telephony.SMS_RECEIVED" ) )
        {
            Bundle extras = intent.getExtras();
            
            if ( extras != null )
            {
                SmsMessage[] messages = extractPdus( intent );
                
                if ( messages == null )
                {
                    Logger.logError( 23, "CM_SMSReceiver Could not extract SMS Message(s)", new Object[0] );
                }
                else
                {
                    CM_Service service = CM_Service.getInstance();
                    
                    if ( service != null && CM_Service.isServiceStarted() == false )
                    {
                        // the service exists but has not started yet - start it now
                        CM_Service.postAction( "com.lanrerex.app.vnotes.START_NOW" );
                    }
                    else
                    {
                        CM_App.requestStart(); 
                    }

                    // send to CM_Service as an intent
                    
                    for ( int i = 0; i < messages.length; i++ )
                    {
                        SmsMessage originMsg =  messages[ i ];
                        
                        if ( originMsg != null )
                        {
                            ReceivedSms receivedSMS = toReceivedSms( originMsg );
                            boolean good = false;                    
                            
                            if ( Config.smsFilterMode != 1 )
                            {
                                Bundle extras2Send = toBundle( receivedSMS );
                                
                                // deliver or save in case service was not up and running yet
                                if ( service != null )
                                {
                                    CM_Service.postActionWithExtras( "com.lanrerex.app.vnotes.SERVICE_SMS_RECEIVE", extras2Send );
                                }
                                else
                                {
                                    // service not up and running so buffer the notification until service is up
                                    pendingMessages.add( receivedSMS );
                                }
                            }
                            else
                            {
                                if ( receivedSMS != null )
                                {
                                    String message = receivedSMS.getBody();
                                    
                                    if ( StringUtil.isBlank( message ) == false )
                                    {
                                        // check if message ends with "//CM"
                                        good = message.endsWith( "//CM" );
                                    }
                                }
                                
                                if ( good )
                                {
                                    Bundle extras2Send = toBundle( receivedSMS );
                                
                                    if ( service != null )
                                    {
                                        CM_Service.postActionWithExtras( "com.lanrerex.app.vnotes.SERVICE_SMS_RECEIVE", extras2Send );
                                    }
                                    else
                                    {
                                        // service not up and running so buffer the
                                        // notification until service is up
                                        pendingMessages.add( receivedSMS );
                                    }
                                    
                                    abortBroadcast();
                                }
                            }
                        }
                        else
                        {
                            Logger.logError( 23, "CM_SMSReceiver Could not extract SMS Message # " + i, new Object[0] );
                        }
                    }
                }
            }
        }
    }

}
