/*
 * Holds a name, a text and a count that starts at zero.
 */
package com.lanrerex.app.vnotes;

public final class VnoteInfo
{

    public VnoteInfo(String s, String s1)
    {
        name = s;
        text = s1;
        count = 0;
        // The constructor turns null text into an empty string, but setText does not, so getText
        // can still return null after setText(null).
        if(s1 == null)
            text = "";
    }

    public final String getName()
    {
        return name;
    }

    public final void setText(String s)
    {
        text = s;
    }

    public final String getText()
    {
        return text;
    }

    String name;
    int count;
    String text;
}
