package com.lanrerex.integration.message;

/**
 * Contains data for a received SMS. 
 * 
 */
public final class ReceivedSms
{
    private String body = null;
    private String sender = null;
    private long timestamp = 0;
    
    
    /**
     * Constructs an empty ReceivedSMS instance. 
     * 
     */
    public ReceivedSms()
    {
    }
    
    
    /**
     * Returns the SMS body. 
     * 
     * @return the SMS body
     */
    public final String getBody()
    {
        return body;
    }

    
    /**
     * Sets the timestamp. 
     * 
     * @param timeMillis the timestamp in milliseconds
     */
    public final void setTimestamp( long timeMillis )
    {
        timestamp = timeMillis;
    }


    /**
     * Sets the SMS body. 
     * 
     * @param newBody the SMS body
     */
    public final void setBody( String newBody )
    {
        body = new String( newBody );
    }


    /**
     * Returns the SMS sender. 
     * 
     * @return the SMS sender
     */
    public final String getSender()
    {
        return sender;
    }


    /**
     * Sets the SMS sender. 
     * 
     * @param newCaller the SMS sender
     */
    public final void setSender( String newCaller )
    {
        sender = new String( newCaller );
    }


    /**
     * Returns the timestamp. 
     * 
     * @return the timestamp
     */
    public final long getTimestamp()
    {
        return timestamp;
    }
}
