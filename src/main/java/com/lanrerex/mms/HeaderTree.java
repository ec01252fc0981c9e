/*
 * Builds retry-policy timing tables and chooses which policy governs a code. The constructor fills
 * seven IntRangeTables of six values each, read from session.traceSink under queue ids, with the
 * inherited defaults as fallback. createPolicy maps numeric codes to one of those tables.
 * selectNode decides whether the caller's current policy can keep running or must be replaced by a
 * code-based RetryPolicy or a ValueNode keyed by a fixed value.
 */
package com.lanrerex.mms;

import com.lanrerex.auth.IntRangeTable;
import com.lanrerex.auth.PolicyFactory;
import com.lanrerex.auth.RetryPolicy;
import com.lanrerex.integration.diagnostics.DebugLog;

public final class HeaderTree extends PolicyFactory {
    final AbstractMmsSession session;

    public HeaderTree(final AbstractMmsSession session) {
        super();
        this.session = session;
        // Table i reads entries i*6 to i*6+5, in pairs from the inner loop. For example, table 2
        // reads indices 12 to 17, and all 42 entries of defaults are used across the seven tables.
        this.policies = new IntRangeTable[7];
        for (int i = 0; i < 7; ++i) {
            final int[] array = new int[6];
            final int n = i * 6;
            for (int j = 0; j < 3; ++j) {
                final int n2 = j * 2 + n;
                array[j * 2] = session.traceSink.getValue(session.getQueueId(n2), 0, defaults[n2]);
                array[j * 2 + 1] = session.traceSink.getValue(session.getQueueId(n2 + 1), 0, defaults[n2 + 1]);
            }
            this.policies[i] = new IntRangeTable(array);
        }
    }

    /**
     * Returns null until all seven tables exist, and the superclass result wins when it is
     * non-null. Otherwise codes 70 and 1100 use table 1; codes 1000 to 1003, 1101 and 1102 use
     * table 0; code 1203 uses table 6. Any other code asserts and falls back to table 1.
     */
    @Override
    protected final RetryPolicy createPolicy(final int n) {
        RetryPolicy retryPolicy;
        if (this.policies == null || this.policies.length < 7) {
            retryPolicy = null;
        }
        else if ((retryPolicy = super.createPolicy(n)) == null) {
            switch (n) {
                case 70:
                case 1100: {
                    retryPolicy = new RetryPolicy(n, this.policies[1], false);
                    break;
                }
                case 1000:
                case 1001:
                case 1002:
                case 1003:
                case 1101:
                case 1102: {
                    retryPolicy = new RetryPolicy(n, this.policies[0], false);
                    break;
                }
                case 1203: {
                    retryPolicy = new RetryPolicy(n, this.policies[6], false);
                    break;
                }
                default: {
                    DebugLog.assertCondition(false);
                    retryPolicy = new RetryPolicy(n, this.policies[1], false);
                    break;
                }
            }
        }
        return retryPolicy;
    }

    /**
     * n and n2 must not both be non-zero. The current policy is reused when it exists, its state
     * is not -1, and either the compared values match or its state is non-zero. A ValueNode must
     * also carry fixedValue n2. Otherwise a non-zero n yields createPolicy(n), and n == 0 yields a
     * ValueNode for n2.
     */
    public final RetryPolicy selectNode(final RetryPolicy code_ref, final int n, final int n2, final int n3) {
        DebugLog.assertCondition(n == 0 || n2 == 0);
        int n4;
        if (code_ref != null) {
            n4 = getCodeClass(code_ref.code);
        }
        else {
            n4 = 0;
        }
        final int codeClass = getCodeClass(n);
        int code;
        // When both code classes are 0, the raw codes are compared (old code against n); otherwise
        // the two classes are compared. For example, with both classes 0, an existing policy with
        // code 1000 and n = 1000 match, so the policy is reused and setCode(1000) applied.
        if (n4 == 0 && codeClass == 0) {
            if (code_ref != null) {
                n4 = code_ref.code;
            }
            else {
                n4 = 0;
            }
            code = n;
        }
        else {
            code = n4;
            n4 = codeClass;
        }
        RetryPolicy retryPolicy;
        if (code_ref != null && code_ref.getState() != -1 && (code == n4 || code_ref.getState() != 0) && (!(code_ref instanceof ValueNode) || ((ValueNode)code_ref).fixedValue == n2)) {
            // setCode is skipped for ValueNodes with a non-zero fixedValue. This keeps
            // ValueNode.getCode's rule that code or fixedValue is 0.
            if (!(code_ref instanceof ValueNode) || ((ValueNode)code_ref).fixedValue == 0) {
                code_ref.setCode(n);
            }
            retryPolicy = code_ref;
        }
        else if (n != 0) {
            retryPolicy = this.createPolicy(n);
        }
        else {
            DebugLog.assertCondition(n3 == 1 || n3 == 3);
            if (n3 == 1) {
                switch (n2) {
                    default: {
                        retryPolicy = new ValueNode(this.session, n2, this.policies[0]);
                        break;
                    }
                    case 192:
                    case 193:
                    case 194:
                    case 195: {
                        retryPolicy = new ValueNode(this.session, n2, this.policies[1]);
                        break;
                    }
                }
            }
            else {
                switch (n2) {
                    default: {
                        retryPolicy = new ValueNode(this.session, n2, this.policies[0]);
                        break;
                    }
                    case 192:
                    case 193:
                    case 194: {
                        retryPolicy = new ValueNode(this.session, n2, this.policies[1]);
                        break;
                    }
                }
            }
        }
        return retryPolicy;
    }
}
