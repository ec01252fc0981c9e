package com.lanrerex.sms2;

/**
 * <p>Marker interface for a parsing result</p>
 */
public interface ParseResult {
}
