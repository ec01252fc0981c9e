package com.lanrerex.integration.message;

import java.util.Vector;

public class SmsMessageBase
{
    public final int TYPE_SMS;
    public final int TYPE_MMS;
    public final int TYPE_WAP;
    private int flags;
    private Vector recipients;
    private Vector attachments;
    
    
    /**
     * Constructs an SmsMessageBase instance. 
     * 
     */
    SmsMessageBase()
    {
        TYPE_SMS = 1;
        TYPE_MMS = 2;
        TYPE_WAP = 4;
        
        flags = 0;
        recipients = new Vector();
        attachments = new Vector();
    }
    
    
    /**
     * Returns the numbers of recipients for this SMS message. 
     * 
     * @return the numbers of recipients for this SMS message
     */
    public final int getRecipientCount()
    {
        return recipients.size();
    }
    
    
    /**
     * Adds an SMS message recipient. 
     * 
     * @param recipient the recipient to be added
     */
    public final void addRecipient( String recipient )
    {
        recipients.addElement( recipient );
    }
    
    
    /**
     * Returns the first recipient. 
     * 
     * @return the first recipient
     */
    public final String getFirstRecipient()
    {
        return (String)recipients.elementAt( 0 );
    }
}
