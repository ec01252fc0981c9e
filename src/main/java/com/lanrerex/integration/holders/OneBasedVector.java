/*
 * Vector with 1-based positions on the index methods shown, which shift every index down by one
 * before delegating. Valid positions run from 1 to size(), and add(Object), size and iteration
 * keep their usual behaviour.
 */
package com.lanrerex.integration.holders;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

public final class OneBasedVector extends Vector {

    @Override
    public final void add(int i, Object obj) {
        super.add(i - 1, obj);
    }

    @Override
    public final boolean addAll(int i, Collection collection) {
        return super.addAll(i - 1, collection);
    }

    @Override
    public final Object get(int i) {
        return super.get(i - 1);
    }

    @Override
    public final int indexOf(Object obj, int i) {
        // A start below 1 is clamped to 0, and a found index is shifted back to 1-based; -1 still
        // means not found.
        int index = super.indexOf(obj, Math.max(i - 1, 0));
        return index < 0 ? index : index + 1;
    }

    @Override
    public final Object remove(int i) {
        return super.remove(i - 1);
    }

    @Override
    public final void removeElementAt(int i) {
        super.removeElementAt(i - 1);
    }

    @Override
    protected final void removeRange(int i, int j) {
        // Both bounds shift, so the end stays exclusive: subList(1, 3) returns the first two
        // elements.
        super.removeRange(i - 1, j - 1);
    }

    @Override
    public final Object set(int i, Object obj) {
        return super.set(i - 1, obj);
    }

    @Override
    public final void setElementAt(Object obj, int i) {
        super.setElementAt(obj, i - 1);
    }

    @Override
    public final List subList(int i, int j) {
        return super.subList(i - 1, j - 1);
    }
}
