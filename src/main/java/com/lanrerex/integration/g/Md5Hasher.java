package com.lanrerex.integration.g;

import com.lanrerex.integration.logging.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Implements MD5 hashing. 
 * 
 */
public final class Md5Hasher
{
    private MessageDigest messageDigest;
    
    
    /**
     * Constructs a new Md5Hasher instance. 
     * 
     */
    public Md5Hasher()
    {
        messageDigest = null;
        
        try
        {
            messageDigest = MessageDigest.getInstance( "MD5" );
        }
        catch ( NoSuchAlgorithmException e )
        {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Finishes the hash operation. 
     * 
     * @param hashBuffer the buffer that receives the hash
     * @return the number of bytes written to the buffer, 0 on failure
     */
    public final int digest( byte[] hashBuffer )
    {
        int result = 0;
        try
        {
            result = messageDigest.digest( hashBuffer, 0, hashBuffer.length );
        } catch ( Exception e ) {
            Logger.logDebug( 23, "failed final digest" ); //$NON-NLS-1$
        }
        return result;
    }
    
    
    /**
     * Appends a separator. 
     * 
     */
    public final void appendSeparator()
    {
        messageDigest.update( (byte)':' );
    }
    
    
    /**
     * Updates the entry. 
     * 
     * @param toBeHasheded the entry to be hashed
     * @param length the number of elements in the entry to be hashed
     */
    public final void update( byte[] toBeHasheded, int length )
    {
        messageDigest.update( toBeHasheded, 0, length );
    }
}
