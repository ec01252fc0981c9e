package com.lanrerex.util;

/**
 * A retry table of (count, delay) pairs. A count of -1 marks a range that never ends.
 */
public final class RetrySchemeRow {

  final int count;
  final int[] pairs;

  public RetrySchemeRow (int[] table) {

    count = table.length / 2;
    pairs = new int[table.length];
    System.arraycopy (table, 0, pairs, 0, table.length);
  }
}
