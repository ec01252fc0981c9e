package com.lanrerex.integration.message;

public final class OutgoingMessage extends SmsMessageBase
{
    private String text;
    
    
    /**
     * Constructs a new OutgoingMessage instance. 
     * 
     */
    public OutgoingMessage()
    {
        text = null;
    }
    
    
    /**
     * Sets the message text. 
     * 
     * @param messageText the message text to be set
     */
    public final void setText( String messageText )
    {
        text = new String( messageText );
    }
    
    
    /**
     * Returns the message text. 
     * 
     * @return the message text
     */
    public final String getText()
    {
        return text;
    }
}
