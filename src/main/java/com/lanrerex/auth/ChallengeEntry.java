/*
 * Holds one challenge entry: an int kind, a string value, and a Hashtable of extra parameters that
 * the constructor creates empty.
 */
package com.lanrerex.auth;

import java.util.Hashtable;

final public class ChallengeEntry {
    public Hashtable params;
    public int           kind;
    public String     value;


    ChallengeEntry(int kind, String value) {
        this.kind   = kind;
        this.value  = value;

        params = new Hashtable();
    }
}
