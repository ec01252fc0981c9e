/*
 * Slot-indexed path table, whose fifth entry is null, and a range check accepting slots 0 to 3.
 */
package com.lanrerex.dm;

public class DmBase {
    public static final String[] paths = new String[]{"ab/", "contacts/", "nab/", "vn/", null};

    public DmBase() {
    }

    public static boolean isValidSlot(int slot) {
        return 0 <= slot && slot < 4;
    }
}
