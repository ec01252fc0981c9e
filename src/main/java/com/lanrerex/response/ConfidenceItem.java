/*
 * Data holder for one candidate whose string value findHighestConfidence parses as a float; all
 * fields start null.
 */
package com.lanrerex.response;

import java.util.Vector;

public final class ConfidenceItem {
    public String value = null;
    public String name = null;
    public String label = null;
    public Vector children = null;

    public ConfidenceItem() {
    }
}
