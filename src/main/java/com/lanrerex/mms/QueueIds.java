package com.lanrerex.mms;

/**
 * Index i names queue queueNames[i]; isValidIndex bounds it to 0..3.
 */
public class QueueIds {
    public static String[] queueNames = {"V", "D", "N", "M"};
    public static final int[] queueCodes = {1, 2, 3, 4};

    /**
     * Checks whether the index names a valid queue.
     */
    public static boolean isValidIndex(final int index) {
        return ((index >= 0) && (index < 4));
    }
}
