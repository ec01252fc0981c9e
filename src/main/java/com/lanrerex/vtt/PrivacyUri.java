package com.lanrerex.vtt;

import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.integration.g.Base64Encoder;
import com.lanrerex.integration.g.Md5Hasher;
import com.lanrerex.integration.logging.Logger;

public final class PrivacyUri
{
    public String mailbox;
    
    public String salt;
    
    public String receivedHash;

    public String uri;
    
    /**
     * parse sets this to true only when the recomputed hash equals receivedHash.
     */
    public boolean verified;

    private PrivacyUri(String mailbox, String salt,
            String receivedHash, String uri)
    {
        this.mailbox = mailbox;
        this.salt = salt;
        this.receivedHash = receivedHash;
        this.uri = uri;
        this.verified = false;
    }
    
    
    /**
     * Parses a "voicemail://" uri and verifies its hash against the stored password key.
     *  
     * @param privacyItmsUrl
     * @return the parsed uri, or null if it is not a voicemail uri
     */
    public static PrivacyUri parse(String privacyItmsUrl)
    {
        PrivacyUri uri = null;
        
        // Any other string returns null, whereas a voicemail string that fails verification still
        // returns an object.
        if (!privacyItmsUrl.startsWith("voicemail://"))
        {
            Logger.logInfo(28, "Privacy response is not SM related");
        }
        else
        {
            String URLstr = privacyItmsUrl;
            String temp = URLstr.substring(12);
            String keyword = "[?=&]";
            
            // The stored password acts as a key for the hash.
            String key = null;
            String mailbox = null;
            String salt = null;
            String privacyResponseHash = null;
            
            // Tokens 0, 2 and 3 are taken: m1?s=ab&CD splits into m1, s, ab, CD, giving mailbox
            // m1, salt ab and hash CD; absent tokens leave the fields null.
            for (int i = 0, idx = 0; i < temp.split(keyword).length; ++i)
            {
                // extract mailbox
                if (i == idx)
                {
                    mailbox = temp.split(keyword)[i].toString();
                }
                else if (i == idx + 2)
                {
                    // extract salt
                    salt = temp.split(keyword)[i].toString();
                }
                else if (i == idx + 3)
                {
                    // the value for hash extracted from URL
                    privacyResponseHash = temp.split(keyword)[i].toString();
                }
            }
            
            // perform validation of the message
            
            uri = new PrivacyUri(mailbox, salt, privacyResponseHash, 
                    privacyItmsUrl);

            // A missing or empty stored value is logged and leaves key null, so verification
            // cannot succeed.
            ConfigStore storage = ConfigStore.getInstance();
            
            final String storedKey = storage.getString(
                    6208, 
                    0, 
                    null);
            
            if (null == storedKey)
            {
                Logger.logWarning(50, "CM+RST no pwd key");
            }
            else
            {
                // Predicts the twice-encoded length without encoding: for 10 characters, 10+2=12,
                // 4*(12/3)=16, then 4*((16+2)/3)=24, which are the Base64 lengths of 10 and then
                // 16 bytes. A 33-character value estimates 60 and passes; a 34-character one
                // estimates 64.
                int keySize = storedKey.length();
                
                if (keySize == 0)
                {                    
                    Logger.logWarning(50, "CM+RST empty pwd key");
                }
                else
                {
                    // adding 2 for padding and rounding up
                    keySize += 2; 
                    
                    // base64 multiplies by 4/3 - rounds up in 4s
                    keySize = 4 * (keySize / 3);
                    
                    // the next base64 encoding multiplies by 4/3 - rounds up in 4s
                    keySize = 4 * ((keySize + 2) / 3);
                    
                    final int maxKeySize = 64;
                    
                    // An estimate of exactly 64 is refused too, leaving key null.
                    if (keySize >= maxKeySize)
                    {                    
                        Logger.logError(50, "CM+RST pwd key too big", new Object[0]);
                    }
                    else
                    {                        
                        final byte[] encodedPwd = Base64Encoder.encode(
                                Base64Encoder.encode(
                                        storedKey.getBytes()));
                        
                        key = new String(encodedPwd);    
                        
                        if (key.length() > maxKeySize)
                        {
                            key = key.substring(0, maxKeySize);
                        }  
                    }
                }
            }

            // With salt or key null, computeHash returns null, so no comparison runs and verified
            // stays false.
            final String generatedHash = computeHash(salt, key);
            if (generatedHash != null)
            {
                // The match is exact and case-sensitive against uppercase hex, so a lowercase hash
                // never verifies.
                if (generatedHash.equals(privacyResponseHash))
                {
                    uri.verified = true;
                }
                else
                {
                    final int logComponentId = 28;
                    Logger.logInfo(logComponentId, "generatedHash not matches privacyResponseHash");
                }
            }
        }
        
        return uri;
    }
    
	/**
	 * Digests salt then key, passing each string's length() alongside its bytes, and returns null
	 * when either input is null.
	 */
	private static String computeHash(String salt, String key)
	{
        String temp = null;
        if ((null != salt) && (null != key))
        {
            Md5Hasher md5 = new Md5Hasher();
        
            md5.update(salt.getBytes(), salt.length());
            md5.update(key.toString().getBytes(), key.length());                

            final byte[] digest = new byte[16];
            md5.digest(digest);
            temp = hexToString(digest);
        }
        
        return temp;
	}
	
	/**
	 * Writes two uppercase hex digits per byte: masking with 0xff maps byte -1 to FF, and the zero
	 * pad turns 10 into 0A, so 16 bytes give 32 characters.
	 */
	private static String hexToString(final byte[] buf)
	{
        final int len = buf.length;
        final StringBuffer output = new StringBuffer(2 * len);

        for (int i = 0; i < len; ++i) 
        {
            String temp = Integer.toHexString(0xff & buf[i]).toUpperCase();
            
            if (temp.length() == 1)
            {
                output.append("0");
            }
            
            output.append(temp); 
        }
        
        return output.toString();
    }
}
