package com.lanrerex.integration.g;

/**
 * Base64 encoding. 
 * 
 */
public final class Base64Encoder
{
    /**
     * Maps a Base64 character to its 6 bit value, -1 for other characters. 
     */
    private static final byte GB_DECODABET[] = new byte[255];
    /**
     * Maps a 6 bit value to its Base64 character. 
     */
    private static final byte GB_ENCODABET[] = new byte[64];
    
    
    static
    {
        for ( int m = 0; m < 255; m++ )
        {
            GB_DECODABET[ m] = -1;
        }

        for ( int m = 'Z'; m >= 'A'; --m )
        {
            GB_DECODABET[ m] = (byte) (m-'A');
        }

        for ( int m = 'z'; m >= 'a'; --m )
        {
            GB_DECODABET[ m] = (byte) (m-'a' + 26);
        }

        for ( int m = '9'; m >= '0'; --m )
        {
            GB_DECODABET[ m] = (byte) (m-'0' + 52);
        }

        GB_DECODABET[ '+'] = 62;
        GB_DECODABET[ '/'] = 63;
        
        int i=0;
        for( int j = 'A'; j <= 'Z'; ++i, ++j )
        {
            GB_ENCODABET[ i] = (byte) j;
        }

        for( int j = 'a'; j <= 'z'; ++i, ++j )
        {
            GB_ENCODABET[ i] = (byte) j;
        }

        for( int j = '0'; j <= '9'; ++i, ++j )
        {
            GB_ENCODABET[ i] = (byte) j;
        }

        GB_ENCODABET[ i++] = (byte) '+';
        GB_ENCODABET[ i++] = (byte) '/';
    }
    
    
    /**
     * Encode a byte array in Base64 notation. 
     * 
     * @param a_ValueToConver the value to encode
     * @return the value encoded in Base64
     */
    public static byte[] encode( byte[] a_ValueToConver )
    {
        final int j = a_ValueToConver.length * 8;                // length in bits
        final int k = j % 24;                             // entry length in bits mod 24 bits
        final int m = j / 24;                                 // entries in a_ValueToConver
        byte[] b = null;
        
        if ( k != 0 )
        {
            // if data bit length is not 24 bit integer multiples, then add sufficent bytes to make the entry a equal multiple of 4 bytes
            b = new byte[(m + 1) * 4];
        }
        else
        {
            // data is 24 bit integer multiples, thus no entry byte padding will be necessary
            b = new byte[m * 4];
        }

        // translate 24 bit integer multiples first
        int n = 0, inIndex = 0;

        // translate the 24 bit integers as needed
        for ( n = 0; n < m; n++  )
        {
            inIndex = 3 * n;
            final byte byte1 = a_ValueToConver[ inIndex];
            final byte byte2 = a_ValueToConver[ inIndex + 1];
            final byte byte3 = a_ValueToConver[ inIndex + 2];

            final byte lowBits2 = (byte) (byte2 & 0x0F);
            final byte lowBits1 = (byte) (byte1 & 0x03);
            final byte lowBits3 = (byte) (byte3 & 0x3F);

            final int outIndex = n * 4;

            final byte highBits1 = ( (byte1 & 0xFFFFFF80) == 0 ) ? (byte) (byte1 >> 2) : (byte) ( (byte1) >> 2 ^ 0xC0);
            final byte highBits2 = ( (byte2 & 0xFFFFFF80) == 0 ) ? (byte) (byte2 >> 4) : (byte) ( (byte2) >> 4 ^ 0xF0);
            final byte highBits3 = ( (byte3 & 0xFFFFFF80) == 0 ) ? (byte) (byte3 >> 6) : (byte) ( (byte3) >> 6 ^ 0xFC);

            
            b[outIndex] 		= GB_ENCODABET[ highBits1];
            b[outIndex + 1] 	= GB_ENCODABET[ highBits2 | lowBits1 << 4];
            b[outIndex + 2] 	= GB_ENCODABET[ highBits3 | lowBits2 << 2];
            b[outIndex + 3] 	= GB_ENCODABET[ lowBits3];
        }

        // check if a_ValueToConver needs to have bits added to make it a 24 bit integer
        inIndex = n * 3;
        final int outIndex = n * 4;

        if ( k == 8 )
        {
            final byte byte1 = a_ValueToConver[ inIndex];
            final byte lowBits1 = (byte) (byte1 &0x03);
            final byte highBits1 = ( (byte1 &0xFFFFFF80) == 0 ) ? (byte) (byte1 >> 2) : (byte) ( (byte1) >> 2 ^ 0xC0);
            b[outIndex] 		= GB_ENCODABET[ highBits1];
            b[outIndex+1] 	= GB_ENCODABET[ lowBits1 << 4];
            b[outIndex+2] 	= (byte) '=';
            b[outIndex+3] 	= (byte) '=';
        }
        else if ( k == 16 )
        {
            final byte byte1 = a_ValueToConver[ inIndex];
            final byte byte2 = a_ValueToConver[ inIndex + 1];
            final byte lowBits1 = (byte) (byte1 &0x03);
            final byte lowBits2 = (byte) (byte2 &0x0F);
            final byte highBits1 = ( (byte1 &0xFFFFFF80) == 0 ) ? (byte) (byte1 >> 2) : (byte) ( (byte1) >> 2 ^ 0xC0);
            final byte highBits2 = ( (byte2 &0xFFFFFF80) == 0 ) ? (byte) (byte2 >> 4) : (byte) ( (byte2) >> 4 ^ 0xF0);
            b[outIndex] 		= GB_ENCODABET[ highBits1];
            b[outIndex+1] 	= GB_ENCODABET[ highBits2 | lowBits1 << 4];
            b[outIndex+2] 	= GB_ENCODABET[ lowBits2 << 2];
            b[outIndex+3] 	= (byte) '=';
        }
        return b;
    }
}
