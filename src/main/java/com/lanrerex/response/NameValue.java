/*
 * Bare name and value string pair; both fields start null.
 */
package com.lanrerex.response;

public final class NameValue {
    public String name = null;
    public String value = null;

    public NameValue() {
    }
}
