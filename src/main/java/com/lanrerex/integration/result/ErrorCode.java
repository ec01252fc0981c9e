package com.lanrerex.integration.result;

import com.lanrerex.integration.holders.IntRef;

/**
 * An error code that a callee sets for its caller: 0 on success.
 */
public final class ErrorCode extends IntRef
{
	public ErrorCode(final byte tag)
	{
		super(tag);
	}
}
