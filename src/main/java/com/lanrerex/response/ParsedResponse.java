/*
 * Container returned by ResponseParser's parse methods; its fields stay null unless parsing fills
 * them.
 */
package com.lanrerex.response;

import java.util.Vector;

public final class ParsedResponse {
    public String error = null;
    public Vector items = null;
    public Vector messages = null;

    public ParsedResponse() {
    }
}
