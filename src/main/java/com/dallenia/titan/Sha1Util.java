/*
 * Computes SHA-1 digests of strings and renders bytes as lowercase hex, logging inputs and outputs
 * at verbose level. sha1Hex feeds the result of sha1Bytes into toHex, so any string becomes a
 * 40-character hex digest.
 */
package com.dallenia.titan;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class Sha1Util
{

    public static String sha1Hex(String baseID) throws UnsupportedEncodingException, NoSuchAlgorithmException
    {
        Log.v("AESimpleSHA::SHA1", (new StringBuilder(
                "+    baseID[")).append(baseID).append("]").toString());
        byte hash[] = sha1Bytes(baseID);
        Log.v("AESimpleSHA::SHA1", (new StringBuilder(
                "-    hash[")).append(hash).append("]").toString());
        return toHex(hash);
    }

    public static byte[] sha1Bytes(String baseID) throws UnsupportedEncodingException, NoSuchAlgorithmException
    {
        Log.v("AESimpleSHA::SHA1Raw", (new StringBuilder(
                "+    baseID[")).append(baseID).append("]").toString());
        Log.v("AESimpleSHA::SHABase", (new StringBuilder(
                "+    baseID[")).append(baseID).append("][").append("SHA-1").append("]").toString());
        // Throws NoSuchAlgorithmException if no SHA-1 provider is available.
        MessageDigest cript = MessageDigest.getInstance("SHA-1");
        String value = baseID;
        // ISO-8859-1 encodes one byte per char, so baseID.length() equals the byte count; chars
        // outside that set are encoded as '?' bytes.
        cript.update(value.getBytes("iso-8859-1"), 0, baseID.length());
        // A SHA-1 digest is always 20 bytes.
        byte hash[] = cript.digest();
        Log.v("AESimpleSHA::SHABase", (new StringBuilder(
                "-    hash[")).append(hash).append("]").toString());
        Log.v("AESimpleSHA::SHA1Raw", (new StringBuilder(
                "-    hash[")).append(hash).append("]").toString());
        return hash;
    }

   public static String toHex(byte data[])
    {
        String result;
        Log.v("AESimpleSHA::convertToHex", (new StringBuilder(
                "+    data[")).append(data).append("]").toString());
        StringBuilder redundantResultBuffer = new StringBuilder();
        byte bytes[] = data;
        int length = bytes.length;
        for(int index = 0; index < length; index++)
        {
            byte b = bytes[index];
            // The unsigned shift and mask give the high nibble even for negative bytes: (byte)0xAF
            // sign-extends to 0xFFFFFFAF, shifts to 0x0FFFFFFA, and masks to 10.
            int halfByte = (b >>> 4) & 0xf;
            // The do-while runs once with i at 0 and once with i at 1, so each byte yields exactly
            // two characters.
            int i = 0;
            // high nibble first, then low nibble
            do
            {
                char digit;
                // 48 is '0' and 97 is 'a', so 10 becomes 'a' and 15 becomes 'f'.
                if(halfByte >= 0 && halfByte <= 9)
                    digit = (char)(48 + halfByte);
                else
                    digit = (char)((97 + halfByte) - 10);
                redundantResultBuffer.append(digit);
                // The second pass uses the low nibble; for 0xAF that is 15, so the byte becomes
                // "af".
                halfByte = b & 0xf;
            } while(i++ < 1);
        }

        result = redundantResultBuffer.toString();
        Log.v("AESimpleSHA::convertToHex", (new StringBuilder(
                "hex=[")).append(result).append("]").toString());
        return result;
    }

}
