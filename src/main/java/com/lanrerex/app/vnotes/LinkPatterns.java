package com.lanrerex.app.vnotes;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * The patterns LinkSpan finds in message text: web URLs and phone numbers as Android matches
 * them, and street addresses (house number, street name and street word, then an optional city,
 * two-letter state and ZIP code) for the map-address mask.
 */
final class LinkPatterns {
    static final Pattern WEB_URL = Patterns.WEB_URL;
    static final Pattern PHONE_NUMBERS = Patterns.PHONE;
    static final Pattern MAP_ADDRESSES = Pattern.compile(
            "\\b\\d{1,6}(?:\\s+[A-Za-z0-9.'-]+){1,4}\\s+(?:Street|St|Avenue|Ave|Road|Rd|Boulevard|Blvd"
            + "|Drive|Dr|Lane|Ln|Way|Court|Ct|Place|Pl)\\b\\.?(?:,?\\s+[A-Za-z .'-]+,\\s*[A-Z]{2}"
            + "(?:\\s+\\d{5}(?:-\\d{4})?)?)?");
}
