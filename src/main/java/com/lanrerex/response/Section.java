/*
 * Named value with an untyped child vector; fields start null.
 */
package com.lanrerex.response;

import java.util.Vector;

public final class Section {
    public String name = null;
    public String value = null;
    public Vector children = null;

    public Section() {
    }
}
