/*
 * Tracks retries for one status code against a table of (count, delay) ranges. Each reportDelay
 * looks up the delay for the current attempt count, advances the count, and passes that delay to a
 * StatusTracker's onDelay. Policies built by the second constructor carry a state and level that
 * StatusTracker uses to decide whether a policy may be replaced.
 */
package com.lanrerex.auth;

import com.lanrerex.core.Clock;
import com.lanrerex.integration.diagnostics.DebugLog;

public class RetryPolicy
{
	private IntRangeTable table;
	private boolean permanent;
	public int code;
	public int count;
	private long createdTime;
	private long lastTime;
	private int state;
	private int maxLevel;

    public RetryPolicy(int errorCode, IntRangeTable _table, boolean _permanent)
    {
        code = errorCode;
        count = 0;
        createdTime = Clock.currentTime();
        lastTime = createdTime;
        maxLevel = 0;
        state = 0;
        table = _table;
        permanent = _permanent;
    }

    public RetryPolicy(int errorCode, IntRangeTable _table, int _state, int _maxlevel)
    {
        code = errorCode;
        count = 0;
        createdTime = Clock.currentTime();
        lastTime = createdTime;
        maxLevel = _maxlevel;
        state = _state;
        table = _table;
        permanent = false;
    }

    private int rangeCount(int index)
    {
        DebugLog.assertCondition(index < table.count);
        return table.pairs[index*2];
    }

    private int rangeDelay(int index)
    {
        DebugLog.assertCondition(index < table.count);
        return table.pairs[index*2+1];
    }

    // A negative range count means the range never ends
    private int currentDelay()
    {
        int upper = 0;
        int i;
        for (i = 0; i < table.count; ++i)
        {
            int rangeLen = rangeCount(i);
            if (rangeLen < 0)
                return rangeDelay(i);
            upper += rangeLen;
            if (count < upper)
                return rangeDelay(i);
        }
        return -1;
    }

    public int getCode()
    {
        return code;
    }

    public final void setCode(int _code)
    {
        code = _code;
        lastTime = Clock.currentTime();
    }

    public final void reportDelay(StatusTracker tracker)
    {
        // The delay is taken before the count advances, so the first report uses range 0.
        int delay = currentDelay();
        lastTime = Clock.currentTime();
        ++count;
        // A policy with nonzero state becomes -1 when no range is left, which lets StatusTracker
        // replace it.
        if(state != 0)
        {
            int nextDelay = currentDelay();
            if(nextDelay < 0)
                state = -1;
        }
        tracker.onDelay(delay);
    }

    public final boolean canRetry()
    {
        if (permanent)
        {
            return false;
        }
        return isDue();
    }

    public final boolean isDue()
    {
        // Only the first range is consulted: a positive first delay is always due; otherwise it is
        // due when count is one more than the first range count, or at count 1 when that count is
        // negative, so pairs (1, 0) are due at count 2.
        int nextCount = rangeCount(0);
        int nextDelay = rangeDelay(0);

        if(nextDelay > 0 || count == nextCount + 1 || (count == 1 && nextCount == -1))
            return true;

        return false;
    }

    public final int getState()
    {
        return state;
    }

    public final int getMaxLevel()
    {
        return maxLevel;
    }
}
