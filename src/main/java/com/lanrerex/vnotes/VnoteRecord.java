/*
 * Plain holder for one vnote's name, state, directory, flags and size, tied to its owning service.
 */
package com.lanrerex.vnotes;

final class VnoteRecord
{
    final VnotesService owner;

    public String name;

    public int state;

    public int dirId;

    public int flags;

    public int size;

    VnoteRecord(VnotesService owner)
    {
        this.owner = owner;
    }
}
