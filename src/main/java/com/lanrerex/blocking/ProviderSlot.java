/*
 * Pairs a priority's shared request group with an array of integer flags.
 */
package com.lanrerex.blocking;

public final class ProviderSlot {
    public BlockRequest  group;
    public int[] flags;

    ProviderSlot(BlockRequest group, int[] init) {
        this.group = group;
        this.flags = init;
    }
}
