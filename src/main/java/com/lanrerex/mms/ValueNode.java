/*
 * A RetryPolicy created with code 0 that carries a fixed value. getCode reports the code once one
 * is set and the fixed value otherwise. At most one of the two may be non-zero, which HeaderTree
 * keeps by calling setCode only when fixedValue is 0.
 */
package com.lanrerex.mms;

import com.lanrerex.auth.IntRangeTable;
import com.lanrerex.auth.RetryPolicy;
import com.lanrerex.integration.diagnostics.DebugLog;

public final class ValueNode extends RetryPolicy {
    final AbstractMmsSession session;
    int fixedValue;

    public ValueNode(final AbstractMmsSession session, final int fixedValue, final IntRangeTable intRangeTable) {
        super(0, intRangeTable, false);
        this.session = session;
        this.fixedValue = fixedValue;
    }

    @Override
    public final int getCode() {
        DebugLog.assertCondition(this.code == 0 || this.fixedValue == 0);
        int n;
        if (this.code != 0) {
            n = this.code;
        }
        else {
            n = this.fixedValue;
        }
        return n;
    }
}
