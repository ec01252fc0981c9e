/*
 * One response item; getFirstItem expects the items vector of a ParsedResponse to hold these. All
 * fields start null.
 */
package com.lanrerex.response;

import java.util.Vector;

public final class ResponseBody {
    public String id = null;
    public String title = null;
    public String type = null;
    public String description = null;
    public Vector items = null;
    public Vector sections = null;

    public ResponseBody() {
    }
}
