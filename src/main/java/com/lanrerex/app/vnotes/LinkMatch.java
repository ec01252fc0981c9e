package com.lanrerex.app.vnotes;

/**
* A match found in the text: its transformed URL, its URL schemes and its
* offsets.
*/
final class LinkMatch
{
    /**
    * URL schemes for the link.
    */
    public String[] uris;
    
    /** Start offset within the matched text. */
    public int start;
    
    /** End offset within the matched text. */
    public int end;
    
    /** Transformed URL of the match. */
    public String url;
}
