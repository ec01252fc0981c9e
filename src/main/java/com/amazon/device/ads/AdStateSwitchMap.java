/*
 * Gives each AdRenderer.AdState ordinal a case number for a switch: EXPANDED gets 1 and every
 * other state stays 0; the entry is skipped if EXPANDED is absent at runtime.
 */
package com.amazon.device.ads;

// Switch table for AdRenderer.AdState, indexed by ordinal.
final class AdStateSwitchMap {
    static final int[] $SwitchMap$com$amazon$device$ads$AdRenderer$AdState = new int[AdRenderer.AdState.values().length];

    static {
        try {
            $SwitchMap$com$amazon$device$ads$AdRenderer$AdState[AdRenderer.AdState.EXPANDED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
    }
}
