/*
 * Provides static helpers for null-tolerant emptiness tests, character removal, substring
 * replacement, text between markers, case-insensitive comparison and integer parsing with a
 * default. Each helper works on its arguments only and keeps no state.
 */
package com.lanrerex.util;

import com.lanrerex.core.NumberCodec;

public final class StringUtil
{
    public static int parseIntOrDefault (String numberStr, int Default)
    {
        int ret = Default;
        // Only a null or empty string takes the default. Any other text goes to
        // NumberCodec.parseLong, and the int cast keeps the low 32 bits of the result.
        if(isNotEmpty (numberStr))
        {
            ret = (int)NumberCodec.parseLong (numberStr, false);
        }
        return ret;
    }

    /**
     * Removes all occurrences of the given chars from the string
     */
    public static String removeChars (String String, String chars)
    {
        if(String == null)
        {
            return null;
        }

        // If chars is null or empty, the input comes back unchanged.
        if(chars == null || chars.length() == 0)
        {
            return String;
        }

        // Each character is kept unless it appears in chars, so "(555) 123" with "() " gives
        // "555123".
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < String.length(); i++)
        {
            String.charAt (i);
            char c = String.charAt (i);
            if (chars.indexOf (c) == -1)
            {
                buffer.append (c);
            }
        }
        return buffer.toString();
    }

    /** return a string with all occurences from the data replaced
     * */
    public static String replaceAll (String data, String substring, String replacement)
    {
        int pos = 0;
        int abspos = 0;
        StringBuffer buffer = new StringBuffer();
        if (data != null)
        {
            // An empty substring returns data at once, since indexOf would otherwise match at pos
            // forever.
            if (substring.length() == 0)
            {
                return data;
            }
            // Matches are found left to right without overlap, so replacing "aa" with "b" in "aaa"
            // gives "ba".
            while ((abspos = data.indexOf (substring, pos)) >= 0)
            {
                buffer.append (data.substring (pos, abspos));
                buffer.append (replacement);
                pos = abspos + substring.length();
            }
            if (pos < data.length())
            {
                buffer.append (data.substring (pos));
            }
            return buffer.toString();
        }
        else
        {
            return null;
        }
    }

    /** return the part of input between the texts before and after the '$' in bounding */
    public static String substringBetween (String input, String bounding, int startpos)
    {
        String ret = null;
        // Without a '$' in bounding the result is null, as it also is when a non-empty start or
        // end text is not found.
        int i = bounding.indexOf ("$");
        if(i != -1)
        {
            String start = bounding.substring (0, i);
            String end = bounding.substring (i + 1);
            if(!start.equals (""))
            {
                int sstart = input.indexOf (bounding.substring (0, i), startpos);
                if(sstart == -1)
                {
                    return ret;
                }
                // startpos moves past the start text, whose length is i. For input "a[bc]d",
                // bounding "[$]" and startpos 0, it becomes 2; the end text is then found at 4,
                // and "bc" is returned.
                startpos = sstart + i;
            }
            int iend;
            if(end.equals (""))
            {
                iend = input.length();
            }
            else
            {
                iend = input.indexOf (bounding.substring (i + 1), startpos);
                if(iend == -1)
                {
                    return ret;
                }
            }
            ret = input.substring (startpos, iend);
        }
        return ret;
    }

    public final static boolean isNotEmpty (String p_value)
    {
        if((p_value != null) && (p_value.length()) > 0)
        {
            return true;
        }
        return false;
    }

    public final static boolean isBlank (String p_value)
    {
        // trim drops characters up to ' ', so a string of only spaces or tabs counts as blank.
        if(p_value == null || p_value.trim().length() == 0)
        {
            return true;
        }
        return false;
    }

    /** compares both strings after converting them to lower case */
    public static boolean equalsIgnoreCase (String stringA, String stringB)
    {
        // Both arguments must be non-null, because toLowerCase is called on each.
        String one = stringA.toLowerCase();
        String another = stringB.toLowerCase();
        if(one.equals (another))
        {
            return true;
        }
        return false;
    }
}
