package com.lanrerex.sms2;

import com.lanrerex.integration.codec.Base64;
import com.lanrerex.integration.codec.Md5Digest;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.runtime.IdFormatter;

/**
 * Parser for CM SMS on SMS/SMSC connection. 
 */ 

public final class CmSms {
    
    /**
     * Authorization key mixed into the signature
     */
    private final static String authKey = new String("SMS_AUTH_KEY");
    
    public String text;
    public String appId;
    public String payload;
    private String digest;
    private int paddingLength;
    private String terminator = "//CM";
    
    /** 
     * Creates a new instance of CmSms
     * @param sms_text SMS Text
     * @param msg_header Message Header
     * @param msg_payload Message Payload
     * 
     */
    private CmSms(String sms_text, String msg_header, String msg_payload) {
        this.text = sms_text;
        this.appId = msg_header;
        this.payload = msg_payload;
    }
    
    /**
     * Instantiation of CmSms with the CM Sms protocol
     *
     * CM Sms format:
     *     padded text, app id (3 chars), payload,
     *     padding length in hex, MD5 signature [0:8], end token
     *     MD5Signature - MD5(MDN + authKey + message)
     *
     * A message ending in //SM carries the CM Sms at its end,
     * its length being stored before the end token.
     *
     * @return the parsed message, or null if it is not a valid CM Sms
     */
    public static CmSms parse(String orig) {
        CmSms retVal = null;
        
        if (orig.endsWith("//CM")) {
            if (!orig.endsWith("//CM") || orig.length() < 17) {
                DebugLog.logInfo(29,"Sms parse Not CM Sms");
            } else {
                // these magic numbers and ranges are defined in the protocol
                String lengthStr =  orig.substring(orig.length()-14,orig.length()-12);
                int pos = (int) IdFormatter.parseLong(lengthStr,true);
                if (pos < 0 || pos + 3 > orig.length() - 14) {
                    DebugLog.logInfo(29,"Sms parse Not CM Sms");
                    return null;
                }
                
                String text = orig.substring(0,pos);
                String appId = orig.substring(pos,pos+3);
                String payload = orig.substring(pos+3,orig.length()-14);
                DebugLog.logDebug(29,"appIdPos["+ lengthStr + "] pos["+pos+"] text[" + text + "] appId[" + appId + "] appPayLoad[" + payload + "]");
                
                CmSms msg = new CmSms(text,appId,payload);
                
                // calculate authentication
                String mdn = ConfigHost.getInstance().readValue(0,0,null);
                if(mdn == null) {
                    DebugLog.logInfo(29,"Sms parse mdn is null");
                } else {  
                    String sig = msg.sign(mdn,orig.length(),false);
                    if(sig != null && sig.compareTo(orig) == 0) {
                        DebugLog.logInfo(29,"Sms parse successful for mdn " + mdn);
                        retVal = msg;
                    } else {
                        DebugLog.logInfo(29,"Sms parse failed auth for mdn " + mdn);
                    }
                }
            }
        } else if (orig.endsWith("//SM")) {
            if (!orig.endsWith("//SM") || orig.length() < 19) {
                DebugLog.logInfo(29,"Sms parse Not SM Sms");
            } else {
                // length of the CM part, counted from the end
                int smsLength = IdFormatter.parseInt(orig.substring(orig.length()-14,orig.length()-12));
                if (smsLength < 19 || smsLength > orig.length()) {
                    DebugLog.logInfo(29,"Sms parse Not SM Sms");
                    return null;
                }
                String sms = orig.substring(orig.length()-smsLength,orig.length());
                String lengthStr = sms.substring(sms.length()-16,sms.length()-14);
                int pos = IdFormatter.parseInt(lengthStr);
                if (pos < 0 || pos + 3 > sms.length() - 16) {
                    DebugLog.logInfo(29,"Sms parse Not SM Sms");
                    return null;
                }
                
                String text = sms.substring(0,pos);
                String appId = sms.substring(pos,pos+3);
                String payload = sms.substring(pos+3,sms.length()-16);
                DebugLog.logDebug(29,"smsLengthFromEnd[" + smsLength + "] appIdPos["+ lengthStr + "] pos["+pos+"] text[" + text + "] appId[" + appId
                        + "] appPayLoad[" + payload + "]");
                
                CmSms msg = new CmSms(text,appId,payload);
                
                // calculate authentication
                String mdn = ConfigHost.getInstance().readValue(0,0,null);
                if(mdn == null) {
                    DebugLog.logInfo(29,"Sms parse mdn is null");
                } else {
                    String sig = msg.sign(mdn,sms.length(),true);
                    if(sig != null && sig.compareTo(sms) == 0) {
                        DebugLog.logInfo(29,"Sms parse successful for mdn " + mdn);
                        retVal = msg;
                    } else {
                        DebugLog.logInfo(29,"Sms parse failed auth for mdn " + mdn);
                    }
                }
            }
        }
        
        return retVal;
    }
    
    /**
     * Builds the signed CM Sms
     * 
     * @param sms_message MDN used in the signature
     * @param msg_length Length of the Message
     * @param is_authorized Whether the total length is part of the message (//SM format)
     * @return the completed message
     */    
    private String sign(String sms_message, int msg_length,boolean is_authorized) {
        StringBuffer package_signature = new StringBuffer();
        
        package_signature.append(this.appId);                                            
        package_signature.append(this.payload);

        // calculate the length
        int magicLen;
        
        if (!is_authorized) {
            magicLen = 17;  // [ msg ][pad len][md5sig(8)]//CM
        }
        else {
            magicLen = 19;  // [pad len][msg][orig len][md5sig(8)]//CM
        }
        
        if( msg_length < payload.length() + magicLen ) {
            DebugLog.logInfo(29,"Sms parse not cm sms payload");
            return null;
        }
        
        paddingLength = msg_length - magicLen - payload.length();
        
        if (paddingLength < 16) {
            package_signature.append('0');
        }
        package_signature.append(Integer.toHexString(paddingLength));
        
        if (is_authorized) {
            package_signature.append(Integer.toHexString(msg_length));
        }

        // truncate the text to the padding length
        if (text.length() > paddingLength)
        {
            text = text.substring(0, paddingLength);
        }
        // append blanks
        for( int i = 0; i < paddingLength - text.length(); i++) {
            package_signature.insert(0,' ');
        }
        
        package_signature.insert(0,text);
        
        Md5Digest cm_sms = new Md5Digest();
        cm_sms.update(sms_message.getBytes(),sms_message.length());
        cm_sms.update(authKey.getBytes(),authKey.length());
        cm_sms.update(package_signature.toString().getBytes(),package_signature.length());
        
        byte[] sig = new byte[16];
        cm_sms.finish(sig);
        digest = new String(Base64.encode(sig));
        
        package_signature.append(digest.substring(0,8));
        
        package_signature.append(is_authorized ? "//SM" : terminator);
        
        return package_signature.toString();
    }

    /**
     * Gets the CM Sms appID
     * @return the Message's APP ID
     */
    public final String getAppId() {
        return appId;
    }

    /**
     * Gets the CM Sms payload
     * @return the CM Sms Payload
     */
    public final String getPayload() {
        return payload;
    }
    
    /**
     * Gets the CM Sms text
     * @return the CM Sms Text
     */
    public final String getText() {
        return text;
    }
}
