/*
 * Retry policy that reports either the inherited code or the package-set resultCode.
 */
package com.lanrerex.http;

import com.lanrerex.auth.RetryPolicy;
import com.lanrerex.integration.diagnostics.DebugLog;

public final class ErrorResult extends RetryPolicy
{
    protected ErrorResult()
    {
        super( 0, null, false );
    }

    @Override
    public final int getCode()
    {
        // At most one code may be nonzero; e.g. code 0 and resultCode 1203 returns 1203.
        DebugLog.assertCondition( code == 0 || resultCode == 0 );
        return code != 0 ? code : resultCode;
    }

    int resultCode;
}
