package com.lanrerex.integration.result;

import com.lanrerex.integration.holders.IntRef;

/**
 * The result code of an operation on a note: 0 on success, an error code otherwise.
 */
public final class OperationResult extends IntRef
{
}
