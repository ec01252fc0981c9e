/*
 * Stores its own copy of (count, delay) pairs; count is the number of whole pairs.
 */
package com.lanrerex.auth;

public final class IntRangeTable
{
	int count;
    int pairs[];

    public IntRangeTable(int[] _pairs)
    {
    	count = _pairs.length / 2;
        pairs = new int[_pairs.length];
        System.arraycopy(_pairs, 0, pairs, 0, _pairs.length);
    }
}
