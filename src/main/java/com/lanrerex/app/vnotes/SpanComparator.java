package com.lanrerex.app.vnotes;

import java.util.Comparator;

/**
 * SpanComparator - orders link specs by start, longer spans first.
 *
 */
final class SpanComparator implements Comparator {
  /**
   * Comparator of objects for sorting
   */
  @Override
  public final int compare(Object lhs, Object rhs) {
    LinkSpec first = (LinkSpec) lhs;
    LinkSpec second = (LinkSpec) rhs;

    // Orders by start first.
    if (first.start < second.start) {
      return -1;
    }
    if (first.start > second.start) {
      return 1;
    }

    // At the same start, the span with the greater end sorts first. This puts an enclosing span
    // ahead of the spans it contains.
    if (first.end < second.end) {
      return 1;
    }
    if (first.end > second.end) {
      return -1;
    }

    return 0;
  }

  /**
   * Never equal to another comparator.
   */
  @Override
  public final boolean equals(Object other) {
    // Returning false only means this comparator is never treated as equal to another. Sorting is
    // unaffected.
    return false;
  }
}
