/*
 * Lists each XML element name the response handler recognises together with the integer id its
 * state machine switches on. Names not listed here resolve to -1.
 */
package com.lanrerex.vtt;

import com.lanrerex.util.StringIntPair;

//****************************************************************************
//        XmlTags (final class)
//****************************************************************************
final class XmlTags {
    /**
     * Each entry's id equals its array index, 0 through 26, but lookup goes through the Hashtable
     * built in SaxResponseHandler.initTagIds, not by position. Names must be unique, because a
     * repeated name would overwrite the earlier id. Changing an id means changing the matching
     * case labels in startElement and endElement, which use the numbers directly.
     */
    protected final static StringIntPair[] TAGS = {
            new StringIntPair("V2T", 0),
            new StringIntPair("guid", 1),
            new StringIntPair("transcription", 2),
            new StringIntPair("provider", 3),
            new StringIntPair("qos", 4),
            new StringIntPair("technology", 5),
            new StringIntPair("extendedStatusCode", 6),
            new StringIntPair("comment", 7),
            new StringIntPair("transcriptionProcessing", 8),
            new StringIntPair("messageCount", 9),
            new StringIntPair("transcriptionMessage", 10),
            new StringIntPair("languageCode", 11),
            new StringIntPair("confidenceLevel", 12),
            new StringIntPair("text", 13),
            new StringIntPair("parsedText", 14),
            new StringIntPair("word", 15),
            new StringIntPair("start", 16),
            new StringIntPair("duration", 17),
            new StringIntPair("token", 18),
            new StringIntPair("confidenceWord", 19),
            new StringIntPair("advertisement", 20),
            new StringIntPair("id", 21),
            new StringIntPair("type", 22),
            new StringIntPair("picture", 23),
            new StringIntPair("video", 24),
            new StringIntPair("url", 25),
            new StringIntPair("text-html", 26),
    };

}
