/*
 * Holds a mutable text and integer count, both set by the constructor.
 */
package com.lanrerex.util;

/**
 * a string/int pair
 */
public final class StringIntPair
{
    public String text;
    public int count;

    public StringIntPair (String txt, int c)
    {
        text  = txt;
        count = c;
    }
}
