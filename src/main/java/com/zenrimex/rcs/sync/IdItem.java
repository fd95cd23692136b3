/*
 * Base for items whose identity is only their integer id: equality, hash code and text all come
 * from getId, so two items with the same id count as one in a HashSet.
 */
package com.zenrimex.rcs.sync;

public abstract class IdItem {
    @Override
    public boolean equals(Object o) {
        if (o instanceof IdItem) {
            IdItem item = (IdItem) o;
            return item != null && item.getId() == getId();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getId();
    }

    public abstract int getId();

    @Override
    public String toString() {
        return "[" + getClass().getSimpleName() + ":" + getId() + "]";
    }
}
