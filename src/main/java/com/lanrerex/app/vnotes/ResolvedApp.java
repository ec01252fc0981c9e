/*
 * Pairs a ResolveInfo with an integer priority, default 0; both fields are public and mutable.
 */
package com.lanrerex.app.vnotes;

import android.content.pm.ResolveInfo;

public final class ResolvedApp {
    public ResolveInfo info;
    public int priority = 0;

    ResolvedApp(ResolveInfo ri, int priority) {
        info = ri;
        this.priority = priority;
    }
}
