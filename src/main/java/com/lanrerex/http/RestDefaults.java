/*
 * Static defaults: one type code, one flag value, and a test that returns true only for 0.
 */
package com.lanrerex.http;

public class RestDefaults
{
    public static String typeCodes[] = { "T" };
    
    public static final int flagValues[] = { 1 };
    
    public static boolean isZero( int n ) { return n >= 0 && n <= 0; }
}
