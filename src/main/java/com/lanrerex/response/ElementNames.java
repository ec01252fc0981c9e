/*
 * Fixed table that pairs XML element names with integer codes 0 to 25. Each code equals its array
 * position, so elements[code] is the entry for that code. The array is static and visible to the
 * whole package, and the class defines no lookup of its own.
 */
package com.lanrerex.response;

import com.lanrerex.auth.NamedInt;

final class ElementNames {
    protected static final NamedInt[] elements = { new NamedInt("V2T", 0),
            new NamedInt("guid", 1), new NamedInt("transcription", 2),
            new NamedInt("provider", 3), new NamedInt("qos", 4),
            new NamedInt("technology", 5), new NamedInt("extendedStatusCode", 6),
            new NamedInt("comment", 7), new NamedInt("transcriptionProcessing", 8),
            new NamedInt("messageCount", 9), new NamedInt("transcriptionMessage", 10),
            new NamedInt("languageCode", 11), new NamedInt("confidenceLevel", 12),
            new NamedInt("text", 13), new NamedInt("parsedText", 14),
            new NamedInt("word", 15), new NamedInt("start", 16),
            new NamedInt("duration", 17), new NamedInt("token", 18),
            new NamedInt("confidenceWord", 19), new NamedInt("advertisement", 20),
            new NamedInt("id", 21), new NamedInt("type", 22),
            new NamedInt("picture", 23), new NamedInt("video", 24),
            new NamedInt("url", 25) };
}
