/*
 * Holds the current RetryPolicy for a status and decides when a new scheme may replace it;
 * subclasses receive delays through onDelay. Nothing changes unless a subclass sets factory.
 */
package com.lanrerex.auth;

import com.lanrerex.integration.diagnostics.DebugLog;

public abstract class StatusTracker
{
	public int status;
    protected RetryPolicy policy = null;
    protected PolicyFactory factory = null;

    public final void updatePolicy(int code, int state, int level, int count, int totalTime)
    {
        if (factory == null)
            return;

        RetryPolicy _policy = policy;
        DebugLog.assertCondition(state == 1 || state == 2);
        // A policy still running (state not -1) with a higher level than the new one wins and the
        // update is dropped; an equal or lower level is replaced.
        if(_policy != null && _policy.getState() != -1)
        {
            if (_policy.getMaxLevel() > level)
            {
                DebugLog.logError(12, "Ignore scheme %d %d (%d, %d)", new Object[] {_policy.getMaxLevel(), level, count, totalTime});
                return;
            }
        }
        int[] pairs = new int[2];
        // A positive count builds one range of count attempts at totalTime; with count 0, a 401
        // gets one attempt with delay 0, and other codes keep the current policy unless it is
        // exhausted, in which case it is cleared.
        if(count > 0)
        {
            pairs[0] = count;
            pairs[1] = totalTime;
            _policy = new RetryPolicy(code, new IntRangeTable(pairs), state, level);
        }
        else
        {
            switch(code)
            {
                default:
                    if(_policy != null && _policy.getState() == -1)
                        _policy = null;
                    break;

                case 401:
                    pairs[0] = 1;
                    pairs[1] = 0;
                    _policy = new RetryPolicy(code, new IntRangeTable(pairs), state, level);
                    break;
            }
        }
        policy = _policy;
    }

    public abstract void onDelay(int i);
    
    public final RetryPolicy getPolicy()
    {
        return policy;
    }

    public final void clearPolicy()
    {
        policy = null;
    }

    public final void setUnauthorized()
    {
    	// The current time in whole seconds, cast to int, is the level, so a stored policy with a
    	// greater level makes this call do nothing.
    	long t = System.currentTimeMillis() / 1000;
        updatePolicy(401, 2, (int)t, 0, 0);
    }

    public final int getStatusCode()
    {
        return policy == null ? 0 : policy.getCode();
    }

    public final boolean isTransient()
    {
        // With no policy the status counts as transient.
        if (policy == null)
            return true;
        switch (policy.getCode())
        {
	        case 21:
	        case 22:
	        case 30:
	        case 31:
	        case 40:
	        case 41:
	        case 42:
	        case 43:
	        case 401:
	        	return true;
	        default:
	        	return false;        	 
        }
    }
}
